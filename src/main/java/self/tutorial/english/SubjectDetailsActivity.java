/*
 * Shows the details page of one subject chosen by the integer extra "id": its image, name,
 * optional metadata rows, an HTML full description and one action button. onCreate and onNewIntent
 * both pass the intent to start, which looks the subject up in ContentService, fills the views
 * inside contentHolder and hides each row whose value is null or empty. The action button either
 * opens the purchase flow through MarketService for a locked, unpaid subject, or activates the
 * subject. Before activating, it downloads the subject through SubjectLoadTaskService when the
 * subject is not loaded and is not a folder.
 */
package self.tutorial.english;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.io.FilenameUtils;

import self.tutorial.english.app.enums.ESubjectType;
import self.tutorial.english.app.interfaces.ISubjectLoadCallback;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.service.AlertService;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.FileSystemService;
import self.tutorial.english.app.service.MarketService;
import self.tutorial.english.app.service.SubjectLoadTaskService;
import self.tutorial.english.app.util.HtmlProcessor;
import self.tutorial.english.app.viewmodel.menu.ContentMenu;

public class SubjectDetailsActivity extends ActivityOwner {

    /**
     * Parent view that start searches for every details view; it is set in onCreate before start
     * runs.
     */
    private View contentHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_details);
        title = "Описание раздела";

        // Set before start, whose full-description branch reads the html_encoding resource through
        // ContextService.
        ContextService.get().setActivity(this);

        contentHolder = findViewById(R.id.content_holder);

        // Later intents reach start through onNewIntent, so the same screen is refilled for
        // another subject id.
        start(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        start(intent);
    }

    private void start(Intent intent) {
        // A missing intent and an id that ContentService cannot resolve both show the same snack
        // and close the screen.
        if (intent == null) {
            AlertService.showSnack("Информация не найдена");
            finish();
            return;
        }

        // Bundle.getInt returns 0 when the "id" extra is absent, so the lookup then runs with id
        // 0.
        final Subject subject = ContentService.get().getSubject(intent.getExtras().getInt("id"));

        if (subject == null) {
            AlertService.showSnack("Информация не найдена");
            finish();
            return;
        }

        // collect views
        final ImageView image = (ImageView) contentHolder.findViewById(R.id.image);
        final TextView name = (TextView) contentHolder.findViewById(R.id.name);
        final TextView description = (TextView) contentHolder.findViewById(R.id.description);
        final View publisherHolder = contentHolder.findViewById(R.id.publisher_holder);
        final View authorHolder = contentHolder.findViewById(R.id.author_holder);
        final View writeYearHolder = contentHolder.findViewById(R.id.writeyear_holder);
        final View publishYearHolder = contentHolder.findViewById(R.id.publishyear_holder);
        final View fullDescHolder = contentHolder.findViewById(R.id.fulldesc_holder);
        final TextView payOrOpen = (TextView) contentHolder.findViewById(R.id.payoropen);

        try {
            // Only the file name of subject.getImage() is searched for in the local image storage,
            // with the directory part dropped; a null result means there is no local copy, so the
            // view is hidden and nothing is downloaded.
            final File imageFile = FileSystemService.get().isFileExists(new File(FileSystemService.get().getImageStorage()), FilenameUtils.getName(subject.getImage()));
            if (imageFile != null) {
                Picasso.with(this).load(imageFile).into(image);
                image.setVisibility(View.VISIBLE);
            }
            else image.setVisibility(View.GONE);
        } catch (Exception e) {
            // If the lookup throws, the image is hidden; if hiding also fails, the whole fill is
            // abandoned by returning here.
            try {
                image.setVisibility(View.GONE);
            } catch (Exception ee) {
                ee.printStackTrace();
                return;
            }
        }

        try {
            // fill data if exists; holders hidden for an earlier subject (onNewIntent) are shown
            // again first, and the image stays as the file check above left it
            for (View holder : new View[]{description, publisherHolder, authorHolder, writeYearHolder, publishYearHolder, fullDescHolder}) holder.setVisibility(View.VISIBLE);
            // An empty image path hides the image even when a file matched above.
            if (subject.getImage() == null || subject.getImage().isEmpty()) image.setVisibility(View.GONE);
            name.setText(subject.getName());

            if (subject.getDescription() != null && !subject.getDescription().isEmpty()) description.setText(subject.getDescription());
            else description.setVisibility(View.GONE);

            if (subject.getPublisher() != null && !subject.getPublisher().isEmpty()) ((TextView) publisherHolder.findViewById(R.id.publisher)).setText(subject.getPublisher());
            else publisherHolder.setVisibility(View.GONE);

            if (subject.getAuthor() != null && !subject.getAuthor().isEmpty()) ((TextView) authorHolder.findViewById(R.id.author)).setText(subject.getAuthor());
            else authorHolder.setVisibility(View.GONE);

            // Dates must be dd.MM.yyyy and only the year is shown, e.g. "15.03.2012" becomes "2012
            // г."; another format throws ParseException, which jumps to the outer catch and leaves
            // the later rows and the action button unset for this call.
            if (subject.getWriteDate() != null && !subject.getWriteDate().isEmpty()) {
                final Calendar c = Calendar.getInstance();
                c.setTime(new SimpleDateFormat("dd.MM.yyyy").parse(subject.getWriteDate()));
                ((TextView) writeYearHolder.findViewById(R.id.writeyear)).setText(String.valueOf(c.get(Calendar.YEAR)) + " г.");
            } else writeYearHolder.setVisibility(View.GONE);

            if (subject.getPublishDate() != null && !subject.getPublishDate().isEmpty()) {
                final Calendar c = Calendar.getInstance();
                c.setTime(new SimpleDateFormat("dd.MM.yyyy").parse(subject.getPublishDate()));
                ((TextView) publishYearHolder.findViewById(R.id.publishyear)).setText(String.valueOf(c.get(Calendar.YEAR)) + " г.");
            } else publishYearHolder.setVisibility(View.GONE);

            if (subject.getFullDescription() != null && !subject.getFullDescription().isEmpty()) {
                // HtmlProcessor wraps the description with CSS that forces a white page
                // background, and the WebView decodes it with the encoding from the html_encoding
                // string resource.
                final String html = HtmlProcessor.prepare(subject.getFullDescription(), "", "html { background-color: #ffffff; }");
                final String encoding = ContextService.get().getResources().getString(R.string.html_encoding);

                final WebView fullDesc = (WebView) fullDescHolder.findViewById(R.id.fulldesc);
                fullDesc.getSettings().setDefaultTextEncodingName(encoding);
                fullDesc.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                // JavaScript is enabled and a plain WebChromeClient is attached, so scripts inside
                // the description can run.
                fullDesc.getSettings().setJavaScriptEnabled(true);
                fullDesc.setWebChromeClient(new WebChromeClient());
                fullDesc.loadDataWithBaseURL(null, html, "text/html", encoding, null);
            } else fullDescHolder.setVisibility(View.GONE);

            // Only a locked subject that is not yet paid gets a buy label; paymentType 0 gives a
            // one-time price, e.g. price 99 and currency "RUB" give "Купить за 99 RUB", while any
            // other type inserts the period from getPaymentPeriod.
            if (subject.isLocked() && !subject.isPaid()) {
                if (subject.getPaymentType() == 0) payOrOpen.setText("Купить за " + subject.getPrice() + " " + subject.getCurrency());
                else payOrOpen.setText("Купить на " + getPaymentPeriod(subject) + " за " + subject.getPrice() + " " + subject.getCurrency());

                payOrOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MarketService.get().openSubject(subject, false);
                    }
                });
            } else {
                payOrOpen.setText("Перейти в раздел");
                payOrOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Subjects that are not loaded, except folders, are downloaded first and
                        // are activated only in the success callback; loaded subjects and folders
                        // are activated at once, and error or cancel leaves the subject as it was.
                        if (!subject.isLoaded() && subject.getType() != ESubjectType.FOLDER) {
                            SubjectLoadTaskService.get().create(new ISubjectLoadCallback() {
                                @Override public Subject getSubject() { return subject; }
                                @Override public ViewGroup getProgressHolder() { return (ViewGroup) findViewById(R.id.download_progress); }
                                @Override public boolean needProgressBar() { return true; }
                                @Override public void success(Object... data) { subject.activate(); ContentMenu.saveCurrentState(subject); }
                                @Override public void error(String message) {}
                                @Override public void cancel() {}
                                @Override public boolean withNotification() { return true; }
                                @Override public boolean activeNotification() { return true; }
                                // Both ids come from the subject id, e.g. id 12 gives
                                // "LoadSubject12" and 40000012, so each subject gets its own task.
                                @Override public String getTaskId() { return "LoadSubject" + subject.getId(); }
                                @Override public int getGlobalId() { return 40000000 + subject.getId(); }
                            });
                        } else {
                            subject.activate();
                            ContentMenu.saveCurrentState(subject);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A failure while filling is only logged; rows that were already filled keep their
            // values.
            e.printStackTrace();
        }
    }

    /**
     * Only paymentType 1 maps paymentPeriod 0 to 4 onto one week, one month, three months, six
     * months and one year, e.g. period 2 gives "3 месяца"; type 0, any other type and any other
     * period give an empty string.
     */
    private String getPaymentPeriod(Subject s) {
        if (s.getPaymentType() == 0) return "";
        else if (s.getPaymentType() == 1) {
            if (s.getPaymentPeriod() == 0) return "1 неделю";
            else if (s.getPaymentPeriod() == 1) return "1 месяц";
            else if (s.getPaymentPeriod() == 2) return "3 месяца";
            else if (s.getPaymentPeriod() == 3) return "6 месяцев";
            else if (s.getPaymentPeriod() == 4) return "1 год";
        }

        return "";
    }
}
