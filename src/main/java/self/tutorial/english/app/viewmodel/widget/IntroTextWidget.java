/*
 * Shows a content record's text as HTML in a WebView that attaches itself to a parent: as a
 * ListView header when the parent is a ListView, and as an ordinary child otherwise. init must run
 * first, because it does the attaching, inflates the layout and sets webView, which clear uses.
 * The text is wrapped by HtmlProcessor together with two asset scripts and rendered with
 * JavaScript and a Java bridge enabled. Without text the widget stays attached but hidden. hide
 * and clear detach it again in the matching way.
 */
package self.tutorial.english.app.viewmodel.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import self.tutorial.english.R;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.util.HtmlProcessor;
import self.tutorial.english.app.util.JavaScriptInterface;

/**
 * Silences the lint warning raised by the setJavaScriptEnabled call in init.
 */
@SuppressLint("SetJavaScriptEnabled")
public class IntroTextWidget extends WidgetOwner 
{
    /**
     * Parent layout of the current view 
     */
    private ViewGroup parent;

    /**
     * View which is Web browser 
     */
    private WebView webView;
    
    /**
     * Main text description of the dictionary record 
     */
    private Content content;


    /**
     * @see WidgetOwner#WidgetOwner(Context)
     * @param parent  {@link ViewGroup}
     */
    public IntroTextWidget(Context context, ViewGroup parent, Content content) 
    {
        super(context);
        this.parent = parent;
        this.content = content;
    }
    
    /**
     * @see WidgetOwner#WidgetOwner(Context, AttributeSet)
     * @param parent  {@link ViewGroup}
     */
    public IntroTextWidget(Context context, AttributeSet attrs, ViewGroup parent, Content content) 
    {
        super(context, attrs);
        this.parent = parent;
        this.content = content;
    }
    
    /**
     * @see self.tutorial.english.app.viewmodel.widget.WidgetOwner#init()
     */
    @Override
    public void init() 
    {
        if(parent instanceof ListView)
        {
            ((ListView)parent).addHeaderView(this);            
        }
        else
        {
            parent.addView(this);            
        }
        // Inflated with attachToRoot false and then added explicitly, so the inflated layout root
        // becomes this widget's child.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.intro_text_layout, this,false));
        webView = (WebView) findViewById(R.id.intro_text);
        if(content.isTextPresent())
        {
            String encoding = getContext().getResources().getString(R.string.html_encoding);
            String adaptedText = HtmlProcessor.prepare(content.getText(), "<script src=\"file:///android_asset/jquery.min.js\" type=\"text/javascript\"></script>" +
                                                                          "<script src=\"file:///android_asset/ozv.js\" type=\"text/javascript\"></script>");
            JavaScriptInterface javaScriptInterface = new JavaScriptInterface(getContext());
            // The bridge is registered before loading, so page scripts can reach it as the global
            // JSInterface object.
            webView.addJavascriptInterface(javaScriptInterface, "JSInterface");
            webView.getSettings().setDefaultTextEncodingName(encoding);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); 
            webView.getSettings().setJavaScriptEnabled(true);
            // A null base URL loads the prepared HTML directly from memory, using the encoding
            // taken from a string resource.
            webView.loadDataWithBaseURL(null, adaptedText, "text/html", encoding, null);
            webView.setWebChromeClient(new WebChromeClient() 
            {
            });
        }
        else
        {
            // The widget remains in the parent and is only hidden; hide still detaches it.
            setVisibility(GONE);
        }
    }

    public void clear() 
    {
        // Needs init to have run first, since webView is assigned there. Unlike hide, this leaves
        // the widget in a parent that is not a ListView.
        webView.reload();    
        if(parent instanceof ListView)
        {
            ((ListView)parent).removeHeaderView(this);            
        }
    }

    /**
     * @see WidgetOwner#show() 
     */
    @Override
    public void show() 
    {
        super.show();
    }
    
    /**
     * @see WidgetOwner#hide()
     */
    @Override
    public void hide() 
    {
        super.hide();
        if(parent instanceof ListView)
        {
            ((ListView)parent).removeHeaderView(this);
        }
        else
        {
            parent.removeView(this);
        }
    }
    
}
