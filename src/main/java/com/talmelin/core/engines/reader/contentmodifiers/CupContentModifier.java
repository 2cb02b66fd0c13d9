/*
 * Builds the HTML page for this format. The first page's markup sits in one table row, inside a
 * body and div sized from the page dimensions times the page count. Padding is added so that the
 * padded box has the same aspect ratio as the usable screen. Both padding helpers measure the
 * screen through getScreenSize, which takes the system bar size off the real display size. At most
 * one helper returns a non-zero value for a given page and screen, and the reader scripts are
 * linked in the head.
 */
package com.talmelin.core.engines.reader.contentmodifiers;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.talmelin.core.BaseApplication;
import com.talmelin.core.models.book.v2.Book;

import static com.talmelin.core.utils.JavascriptUtils.createScriptTagFromSrc;

import java.util.ArrayList;

public class CupContentModifier implements IContentModifier {

    /**
     * Returns the horizontal padding, in page units, that widens the pages to the screen's aspect
     * ratio, and zero when the pages are already relatively wider. Example: a 2000x1080 screen and
     * one 500x800 page give (2000*800/1080 - 500)/2 = 490.7, truncated to 490.
     */
    private int getPagePaddingLeft(Context context, float pageWidth, float pageHeight, int nbPages, Book.BookOrientation orientation) {
        Point size = getScreenSize(context);
        pageWidth *= nbPages;

        int padding = 0;
        if (pageWidth * size.y < pageHeight * size.x) {
            padding = (int) ((size.x * pageHeight / size.y - pageWidth) / 2f);

        }
        Log.d("epub3", "getPagePaddingLeft screen " + size.x + "x" + size.y+ ", page " + pageWidth +"x"+pageHeight +", padding "+padding);
        return padding;
    }

    /**
     * Vertical counterpart of getPagePaddingLeft, non-zero only when the combined pages are
     * relatively wider than the screen. Example: a 1080x2000 screen and two 500x800 pages make a
     * 1000-wide row, so (2000*1000/1080 - 800)/2 = 525.9, truncated to 525.
     */
    private int getPagePaddingTop(Context context, float pageWidth, float pageHeight, int nbPages, Book.BookOrientation orientation) {
        Point size = getScreenSize(context);
        pageWidth *= nbPages;
        int padding = 0;
        if (pageWidth * size.y > pageHeight * size.x) {
            padding = (int) (((size.y * pageWidth / size.x) - pageHeight) / 2f);
        }
        Log.d("epub3", "--> getPagePaddingTop screen " + size.x + "x" + size.y+ ", page " + pageWidth +"x"+pageHeight +", padding "+padding);
        return padding;
    }

    // Remove status bars and navigation bars from the real size provided by the OS and return the size in the specified orientation
    protected Point getScreenSizeByOrientation(Context context, Book.BookOrientation orientation) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point outSize = new Point();
        display.getSize(outSize);

        Point realSize = new Point();
        display.getRealSize(realSize);

        // remove status bars and navigation bars height
        int hBars = 0;
        // The bar size is the difference along whichever axis getSize and getRealSize disagree on,
        // checking the width first.
        if(realSize.x != outSize.x) {
            hBars = realSize.x - outSize.x;
        }else {
            hBars = realSize.y - outSize.y;
        }

        int x = realSize.x;
        int y = realSize.y;

        // return sizes according to the given orientation argument
        if(orientation == Book.BookOrientation.LANDSCAPE){
            // The real size is swapped when needed so that x is the longer side for LANDSCAPE and
            // the shorter side for any other orientation.
            if(x < y) {
                x = realSize.y;
                y = realSize.x;
            }
        }else {
            if(x > y) {
                x = realSize.y;
                y = realSize.x;
            }
        }

        int x2 = outSize.x;
        int y2 = outSize.y;

        // The bar size is always taken off the height of the oriented size, whichever axis it was
        // measured on.
        y = y - hBars;

        Log.d("epub3", "getScreenSizeByOrientation realSize=" + realSize.x + "x" + realSize.y + " screenSize=" + x2 + "x" + y2 + " hBars="+hBars + " size=" + x + "x" + y );

        return new Point(x, y);
    }

    /**
     * Needs at least one page, since both the widths and the content come from the list; an empty
     * list makes get(0) throw IndexOutOfBoundsException.
     */
    @Override
    public @NonNull String modify(@NonNull final ContentModifierContext contentModifierContext, @NonNull final ArrayList<String> contentPages) {
        final String template;

        int pagesSize = contentPages.size();
        int marginPageLeft = getPagePaddingLeft(BaseApplication.getInstance().getApplicationContext(), contentModifierContext.width, contentModifierContext.height, pagesSize, contentModifierContext.orientation);
        int marginPageTop = getPagePaddingTop(BaseApplication.getInstance().getApplicationContext(), contentModifierContext.width, contentModifierContext.height, pagesSize, contentModifierContext.orientation);

        template = "<html><head>"
                + createScriptTagFromSrc("file:///android_asset/core/js/onload.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/lib/rangy.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/GtSelection.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/GtRangy.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/localstorage.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/Medias.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/ToggleTopbar.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/GtAudio.min.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/hilitor.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/svg.js")
                + createScriptTagFromSrc("file:///android_asset/core/js/utils.js")
                + "</head>"
                + "<body style='width: %dpx; height: %dpx;margin:0;'>" + //width page x pagesSize + margins, height + margins
                "<div id=\"divToScale\" style='display:block; vertical-align:middle;margin:auto; width: %dpx; height: %dpx;margin:0;padding-left:%d; padding-right:%d; padding-top:%d; padding-bottom:%d;'>" + // margin
                "<table align='center' padding:0; margin:0; style='vertical-align:middle; width: %dpx;height:%dpx;border-collapse: collapse;'>" +
                "<tr>%s</tr>" + // pages: td
                "</table></div>" +
                "</body></html>";


        // Arguments follow the placeholders in order: body size including padding on both sides,
        // div size, the four paddings, then table size. Example: two 500x800 pages with top
        // padding 525 give a 1000x1850 body, yet only the first page's markup fills the row.
        return String.format(java.util.Locale.US, template,
                contentModifierContext.width * pagesSize + marginPageLeft * 2, contentModifierContext.height + marginPageTop * 2, // body
                contentModifierContext.width * pagesSize, contentModifierContext.height, // div
                marginPageLeft, marginPageLeft, marginPageTop, marginPageTop, // margins
                pagesSize * contentModifierContext.width, contentModifierContext.height, // table size
                contentPages.get(0)); //only show first page

    }


    /**
     * Takes the bar size off the dimension the bars were measured along, ignoring the orientation.
     */
    private Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point outSize = new Point();
        display.getSize(outSize);

        Point realSize = new Point();
        display.getRealSize(realSize);

        // remove status bars and navigation bars height
        int hBars = 0;
        if(realSize.x != outSize.x) {
            hBars = realSize.x - outSize.x;
        }else {
            hBars = realSize.y - outSize.y;
        }

        // When the width differs, the width loses the bars and the real height is kept; otherwise
        // the height loses them, so the result takes bars off one axis only.
        int x = realSize.x != outSize.x ? realSize.x - hBars : realSize.x;
        int y = realSize.x != outSize.x ? realSize.y : realSize.y - hBars;

        Log.d("epub3", "getScreenSize size=" + x + "x" + y);

        return new Point(x,y);
    }
}
