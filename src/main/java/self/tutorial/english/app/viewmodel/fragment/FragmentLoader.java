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
        // Same order as FragmentOwner.update(): fetch data, build views, then subject tuning; here
        // it runs on the loader's background thread.
        fragment.requestContent();
        fragment.initContent();
        fragment.tuneSubject();

        // Always true; the result carries no status.
        return true;
    }

    @Override
    protected void onStopLoading()
    {
        super.onStopLoading();

        // todo: возможно надо что-то делать для того, чтобы отменить задание
    }
}
