/*
 * Splits text into small tokens for spoken playback and drives the on-page highlight of the token
 * being spoken. start first breaks the text into sentences, then cuts each sentence after every
 * comma, period, colon or semicolon. Tokens are numbered from 0 in list order, and each records
 * its character range in the text. The engine speaks each token as an utterance named by its id
 * and calls showHighlight and hideHighlight as utterances start and end. Both methods post work to
 * the main looper, where the WebView from TtsManager receives the script.
 */
package com.talmelin.core.managers.tts;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talmelin.core.ui.reader.GtWebView;
import com.talmelin.core.utils.JavascriptUtils;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.text.StringEscapeUtils;

public class TtsTokenizer
{
    public static final String TTS_HIGHLIGHT_ID = "ttsHighlight";
    private static final TtsTokenizer instance = new TtsTokenizer();
    /**
     * Bound to the main looper, so the WebView calls made by the tasks run on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One reusable task. Hiding always removes the single fixed highlight id, so the id passed to
     * hideHighlight is not used.
     */
    HideHighlightTask hideTask = new HideHighlightTask();
    private HashMap<String, TextToken> tokensById = new HashMap<>();
    private ArrayList<TextToken> tokens = new ArrayList<>();
    /**
     * Id of the token shown most recently; stop returns it so playback can resume from there.
     */
    private String highlightId = null;

    private void reset()
    {
        highlightId = null;
        tokens.clear();
        tokensById.clear();
    }

    public static TtsTokenizer getInstance()
    {
        return instance;
    }

    /**
     * The Integer id is stored as a string, matching the utterance id strings the engine later
     * passes back.
     */
    public void addText(Integer id, String text, int start, int end)
    {
        Log.d("TtsTokenizer", "addText:" + id + "("+start+"->"+end+") : " + text);
        TextToken token = new TextToken(id.toString(), text, start, end);
        tokens.add(token);
        tokensById.put(token.getId(), token);
    }

    public TextToken getTokenById(String id)
    {
        return tokensById.get(id);
    }

    public ArrayList<TextToken> getTokens()
    {
        return tokens;
    }

    public void hideHighlight(String id)
    {
        handler.post(hideTask);
    }

    public boolean isLastText(String id)
    {
        // Also returns true for an empty list, so an empty token list still counts as finished.
        return tokens.isEmpty() || tokens.get(tokens.size() - 1).getId().equals(id);
    }

    /**
     * highlightId is updated when the task is posted, not when it runs, so stop returns the newest
     * token even if its highlight is not drawn yet.
     */
    public void showHighlight(String id)
    {
        // Prepare
        highlightId = id;

        // Show
        handler.post(new ShowHighlightTask(id));
    }

    /**
     * Example: for "Hi, there. Go." the sentences are "Hi, there. " [0,11) and "Go." [11,14). The
     * first gives "Hi," [0,3) id 0 and " there." [3,10) id 1, and its trailing single space is not
     * added. The second gives "Go." [11,14) id 2.
     */
    public void start(String text)
    {
        // Reset
        reset();

        // Batch tokenization
        Integer count = 0;

        // Init breakiterator for sentence boundaries
        BreakIterator sentenceIterator = BreakIterator.getSentenceInstance(Locale.US);
        sentenceIterator.setText(text);

        // Tokenize
        int start = sentenceIterator.first();
        // start takes the previous end, so the sentences cover the text with no gaps between them.
        for (int end = sentenceIterator.next(); end != BreakIterator.DONE; start = end, end = sentenceIterator.next())
        {
            String sentence = text.substring(start, end);
            count = tokenizeChunk(count, start, sentence);
        }

        // Prepare
        highlightId = tokens.size() > 0 ? tokens.get(0).getId() : null;
    }

    public String stop()
    {
        Log.d("TtsTokenizer", "Stop " + highlightId);

        // Remove Highlight
        if (highlightId != null)
        {
            hideHighlight(highlightId);
        }

        return highlightId;
    }

    /**
     * Returns the next free id, so numbering continues across sentences. offset turns positions
     * within the sentence into positions within the whole text.
     */
    private int tokenizeChunk(int offsetId, int offset, String input)
    {
        Integer count = offsetId;

        // Tokenization
        int start = 0;
        for (int i = 0; i < input.length(); i++)
        {
            char currentChar = input.charAt(i);

            // Search for token breaks
            if (currentChar == ','
                    || currentChar == '.'
                    || currentChar == ':'
                    || currentChar == ';')
            {
                // Add token
                addText(count++, input.substring(start, i + 1), start + offset, offset + i + 1);
                // Each token includes its closing punctuation; the next token begins just after
                // it.
                start = i + 1;
            }
        }

        // Add final token
        if (start < input.length() - 1)
        {
            // Text left after the last punctuation mark becomes one more token ending at the
            // sentence end.
            String sub = input.substring(start);
            addText(count++, sub, start + offset, offset + input.length());
        }
        return count;
    }

    private class HideHighlightTask implements Runnable
    {
        @Override
        public void run()
        {
            // Removes the highlight by its fixed id, whichever token it was showing.
            String script = String.format("GtRangy.unlight('%s')", TTS_HIGHLIGHT_ID);
            TtsManager.getInstance().getWebView().evaluateJavascript("javascript:" + script, null);
        }
    }

    private class ShowHighlightTask implements Runnable
    {
        TextToken token = null;

        public ShowHighlightTask(String id)
        {
            // The token is looked up when the task is created, before it runs on the main thread.
            token = TtsTokenizer.this.getTokenById(id);
        }

        private static void scrollWebViewToHighlight(String result)
        {
            // Check
            GtWebView webView = (GtWebView) TtsManager.getInstance().getWebView();
            // The WebView is cast to GtWebView so it can scroll to the highlight after the script
            // has run.
            if (webView == null) return;

            // Scroll to ttsHighlight
            webView.scrollToHighlight(TTS_HIGHLIGHT_ID);
        }

        @Override
        public void run()
        {
            // Get parameters
            int offset = TtsManager.getInstance().getStart();
            // This string fills the highlight's color field. The next statement builds one
            // highlight object whose characterRange is the token range shifted by the page offset.
            // It JSON-escapes the token text inside that object, then escapes the whole object
            // again and wraps it as the single string in a JSON array.
            String black = "#05a4ff";

            // Get Javascript code
            String javascriptCode = "[\"" + StringEscapeUtils.escapeJson(String.format("{\"characterRange\":{\"start\":%d, \"end\": %d},\"backward\":false,\"id\":\"%s\",\"text\":\"%s\",\"isNote\":false,\"color\":\"%s\"}", token.getStart() + offset, offset + token.getEnd(), TTS_HIGHLIGHT_ID, StringEscapeUtils.escapeJson(token.getText()), black)) + "\"]";
            // The array becomes the argument of a call to GtRangy.highlightMultiple.
            javascriptCode = JavascriptUtils.getJavascriptMethodCode(false, "GtRangy.highlightMultiple", javascriptCode, false);

            // Execute code
            TtsManager.getInstance().getWebView().evaluateJavascript(JavascriptUtils.getUrlToLoadFromJavascriptCode(javascriptCode), TtsTokenizer.ShowHighlightTask::scrollWebViewToHighlight);
        }
    }

    public class TextToken
    {
        private String id;
        private String text;
        private int start;
        private int end;

        public TextToken(String id, String text, int start, int end)
        {
            this.id = id;
            this.text = text;
            this.start = start;
            this.end = end;
        }

        public int getEnd()
        {
            return end;
        }

        public String getFilteredText()
        {
            // Newlines are removed only from the text sent to speech; the highlight uses the raw
            // text and its positions.
            return text.replace("\n", "");
        }

        public String getId()
        {
            return id;
        }

        public int getStart()
        {
            return start;
        }

        public String getText()
        {
            return text;
        }
    }
}
