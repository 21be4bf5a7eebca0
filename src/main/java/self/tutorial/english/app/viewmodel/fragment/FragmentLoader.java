package self.tutorial.english.app.viewmodel.fragment;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

// грузит эту вьюшку
// не работает в Ui потоке
// ее наверное можно доделать до АСИНК - самого полноценного
//
public class FragmentLoader extends AsyncTaskLoader<Boolean> {

    /**
     * The fragment whose content this loader builds.
     */
    private FragmentOwner fragment;

    // --------------------------------------------------------

    public FragmentLoader(Context context, FragmentOwner fragment)
    {
        super(context);

        this.fragment = fragment;
    }

    @Override
    protected void onStartLoading()
    {
        super.onStartLoading();

        // No cached result is kept, so every start of loading runs the full load again.
        forceLoad();
    }

    // удобно туту возвращаться для того, чтобы сделать "публикацию"
    // и для того, чтобы обработать вернувшийся result
    //
    @Override
    public Boolean loadInBackground()
    {
        // Same order as FragmentOwner.update(): fetch data here on the loader's background
        // thread; building views and subject tuning follow in deliverResult on the UI thread.
        fragment.requestContent();

        // Always true; the result carries no status.
        return true;
    }

    @Override
    public void deliverResult(Boolean data)
    {
        fragment.initContent();
        fragment.tuneSubject();
        super.deliverResult(data);
    }

    @Override
    protected void onStopLoading()
    {
        super.onStopLoading();

        // todo: возможно надо что-то делать для того, чтобы отменить задание
    }
}
