/*
 * Shows the help text of the frontend given by the "id" extra: the title becomes the frontend's
 * type name, and its help HTML is wrapped in a page and loaded into a WebView.
 */
package self.tutorial.english;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import self.tutorial.english.app.model.general.FrontEnd;
import self.tutorial.english.app.service.ContentService;

public class HelpActivity extends ActivityOwner {

    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // The intent must carry an "id" extra; init() reads the field later, since
        // ActivityOwner.onStart runs init after onCreate.
        id = getIntent().getExtras().getInt("id");
    }

    @Override
    protected void init() {

        super.init();

        // One charset from resources is used in the XML declaration, the meta tag and the WebView
        // settings so that all three agree.
        String charset = getResources().getString(R.string.html_encoding);

        FrontEnd frontend = ContentService.get().getFrontend(id);

        TextView headerTextView = (TextView) findViewById(R.id.title);
        headerTextView.setText(frontend.getTypeName());

        // The style removes the browser's default spacing, leaving only 8 px of padding around the
        // body.
        String html = "<?xml version='1.0' encoding='" + charset +"' ?>"
                + "<html>"
                + "<head>"
                + "<meta http-equiv='content-type' content='text/html; charset=" + charset + "' />"
                + "<style>* { padding: 0px; margin: 0px; }body {padding: 8px;}</style>"
                + "</head>"
                + "<body>"
                + frontend.getHelp()
                + "</body></html>";

        WebView helpView = (WebView) findViewById(R.id.help_view);
        helpView.getSettings().setDefaultTextEncodingName(charset);
        helpView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        helpView.getSettings().setJavaScriptEnabled(true);
        // No base URL is given, so the page loads as about:blank.
        helpView.loadDataWithBaseURL(null, html, "text/html", charset, null);
        helpView.setWebChromeClient(new WebChromeClient());

    }
}
