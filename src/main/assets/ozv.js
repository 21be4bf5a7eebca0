/*
 * ozv.js - makes the English words of a page tappable: every Latin-letter word in the page's
 * text is wrapped in a span, and a tap on it hands the word to the app's text-to-speech through
 * JSInterface.sayText(word) (app.util.JavaScriptInterface, added to the WebView as "JSInterface").
 */
(function () {
    var WORD = /[A-Za-z]+(?:['\u2019-][A-Za-z]+)*/g;
    var SKIP = { SCRIPT: 1, STYLE: 1, TEXTAREA: 1, INPUT: 1, SELECT: 1, OPTION: 1, BUTTON: 1, IFRAME: 1, NOSCRIPT: 1 };

    /** Replaces one text node by text pieces and word spans. */
    function wrapTextNode(node) {
        var text = node.nodeValue;
        WORD.lastIndex = 0;
        if (!WORD.test(text)) return;
        WORD.lastIndex = 0;

        var fragment = document.createDocumentFragment();
        var last = 0;
        var match;
        while ((match = WORD.exec(text)) !== null) {
            if (match.index > last) {
                fragment.appendChild(document.createTextNode(text.substring(last, match.index)));
            }
            var span = document.createElement('span');
            span.className = 'ozv-word';
            span.appendChild(document.createTextNode(match[0]));
            fragment.appendChild(span);
            last = match.index + match[0].length;
        }
        if (last < text.length) {
            fragment.appendChild(document.createTextNode(text.substring(last)));
        }
        node.parentNode.replaceChild(fragment, node);
    }

    /** Walks the element's subtree; text nodes are collected first, then wrapped. */
    function wrapWords(root) {
        var textNodes = [];
        (function collect(node) {
            for (var child = node.firstChild; child; child = child.nextSibling) {
                if (child.nodeType === 3) {
                    textNodes.push(child);
                } else if (child.nodeType === 1 && !SKIP[child.nodeName] && child.className !== 'ozv-word') {
                    collect(child);
                }
            }
        })(root);
        for (var i = 0; i < textNodes.length; i++) {
            wrapTextNode(textNodes[i]);
        }
    }

    /** A tap on a word speaks it; other taps (links and the rest) behave as usual. */
    function onClick(event) {
        var target = event.target || event.srcElement;
        if (!target || target.className !== 'ozv-word') return;
        var word = target.textContent || target.innerText;
        if (window.JSInterface && word) {
            window.JSInterface.sayText(word);
        }
    }

    function init() {
        if (!document.body) return;
        wrapWords(document.body);
        document.body.addEventListener('click', onClick, false);
    }

    if (document.readyState === 'loading') {
        document.addEventListener('DOMContentLoaded', init, false);
    } else {
        init();
    }
})();
