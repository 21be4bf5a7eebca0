/*
 * Shows a content's HTML page in a WebView. requestContent takes the HtmlPage markup and passes it
 * through HtmlProcessor.prepare with jQuery and ozv.js script tags from the app assets and a
 * body-padding CSS rule. initContent inflates the layout once, configures the WebView and loads
 * that prepared string. Because update() runs requestContent before initContent, the html is ready
 * when it is loaded. The menu is enabled and the player is turned off.
 */
package self.tutorial.english.app.viewmodel.fragment;

import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import self.tutorial.english.R;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.frontend.HtmlPage;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.util.HtmlProcessor;
import self.tutorial.english.app.util.JavaScriptInterface;

// загрузка и отображение html-данных
// todo: надо сделать общую логику html-загрузки (сейчас она с минидиалогом пересекается, но с минидиалогом надо решить, что с ним делать!)
//
public class FragmentHtml extends FragmentOwner {

    private String html;

    // --------------------------------------------

    public FragmentHtml()
    {
        super();
    }

    public FragmentHtml(Content content)
    {
        super(content);

        needMenu = true; // надо, чтобы разрешить Options и следовательно чтобы меню вылезало
        needPlayer = false;
    }

    // --------------------------------------------
    // --------------------------------------------

    protected void requestContent()
    {
        // Overwritten on every requestContent, so each update reprocesses the page from the
        // frontend.
        html = ((HtmlPage) content.getFrontend()).getHtml();

        // управляем html
        html = HtmlProcessor.prepare(html
            ,"<script src=\"file:///android_asset/jquery.min.js\" type=\"text/javascript\"></script>"
            +"<script src=\"file:///android_asset/ozv.js\" type=\"text/javascript\"></script>"
            , " body { padding: 10px; }"
            );
    }

    protected void initAddonsButton()
    {
        super.initAddonsButton();
    }

    protected void initContent()
    {
        if (rootView == null)
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_html, null, false);

        // todo: добавить audio/video
        // todo: чтобы работали audio/video нужен setWebChromeClient(WebChromeClient())
        //
        String encoding = ContextService.get().getResources().getString(R.string.html_encoding);

        // функционал "голосового озвучивания"
        JavaScriptInterface jsi = new JavaScriptInterface(this.getActivity());

        WebView webView = (WebView) rootView.findViewById(R.id.web);

        // The encoding comes from a string resource and is used both as the default and for
        // loadDataWithBaseURL, so the two always match.
        webView.getSettings().setDefaultTextEncodingName(encoding);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the JavaScriptInterface object under the name "JSInterface";
        // JavaScript is enabled just above so those scripts can run.
        webView.addJavascriptInterface(jsi, "JSInterface");
        webView.setWebChromeClient(new WebChromeClient(){});

        webView.loadDataWithBaseURL(null, html, "text/html", encoding, null);
    }

    // --------------------------------------------
}
