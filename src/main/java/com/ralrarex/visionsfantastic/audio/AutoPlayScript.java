/*
 * Builds the page JavaScript that AudioBrowser injects to keep the audio web client playing. Each
 * run clicks the start button when it is visible, at most once per 5 seconds. Otherwise it scans
 * the page text for ENDED_PHRASES and logs STATUS_TAG followed by ok or ended to the console,
 * where AudioBrowser's handler reads it. An ended status needs two consecutive runs that find a
 * phrase.
 */
package com.ralrarex.visionsfantastic.audio;

public final class AutoPlayScript {

    public static final String STATUS_TAG = "[VF-AUDIO]";

    /**
     * The button is found by this CSS selector first, with a fallback to any button whose text
     * contains START_BUTTON_TEXT.
     */
    public static final String START_BUTTON_SELECTOR = "button:has(svg.lucide-volume2)";
    public static final String START_BUTTON_TEXT = "Start audio session";

    private AutoPlayScript() {
    }

    public static final String[] ENDED_PHRASES = {
            "disconnected",
            "session expired",
            "session has ended",
            "connection lost",
            "lost connection",
            "connection closed"
    };

    public static String build() {
        return """
                (function () {
                  var TAG = '%s';
                  var now = Date.now();
                  var b = document.querySelector('%s')
                       || Array.from(document.querySelectorAll('button'))
                               .find(function (x) { return x.textContent.includes('%s'); });
                  if (b && b.offsetParent !== null) {
                    if (!window.__vfLastClick || now - window.__vfLastClick > 5000) {
                      b.click();
                      window.__vfLastClick = now;
                      console.log(TAG + ' clicked');
                    }
                    window.__vfEnded = 0;
                    return;
                  }
                  var text = (document.body ? document.body.innerText : '').toLowerCase();
                  var phrases = %s;
                  var ended = phrases.some(function (p) { return text.indexOf(p) !== -1; });
                  if (ended) {
                    window.__vfEnded = (window.__vfEnded || 0) + 1;
                    if (window.__vfEnded >= 2) console.log(TAG + ' ended');
                  } else {
                    window.__vfEnded = 0;
                    console.log(TAG + ' ok');
                  }
                })();
                """.formatted(escape(STATUS_TAG), escape(START_BUTTON_SELECTOR),
                escape(START_BUTTON_TEXT), phrasesArray());
    }

    /**
     * Produces a JavaScript array literal such as ['disconnected','session expired'], lowercasing
     * each phrase to match the lowercased page text.
     */
    private static String phrasesArray() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < ENDED_PHRASES.length; i++) {
            if (i > 0) sb.append(',');
            sb.append('\'').append(escape(ENDED_PHRASES[i].toLowerCase())).append('\'');
        }
        return sb.append(']').toString();
    }

    /**
     * Backslashes are doubled before quotes are escaped; in the other order, the backslash added
     * for a quote would itself be doubled.
     */
    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }
}
