/*
 * Finds the word under a touch point and reports it with the words around it. The touch can land
 * on a single TextView, or on the TextViews tagged WORD_SOURCE inside a view group. detect resets
 * the shared static state and lets getAllChilds collect candidate views and sum extra offsets. It
 * then hit-tests each candidate, maps the touch to a character offset through the text Layout,
 * widens that offset to a whole word, and passes the word and its neighbours to the callback.
 * getWords and getAllWords split plain text with a word BreakIterator.
 */
package self.tutorial.english.app.detector;

import android.graphics.Rect;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import self.tutorial.english.app.interfaces.IWordSelectDetectorCallback;

public class WordSelectDetector extends Detector {

  /**
   * Character, then word, being built by detect; reset at the start of each call.
   */
  private static String selected = "";
  private static String phrase = "";

  /**
   * Sum of measured widths of children tagged ELEMENT_PADDING_LEFT, added by getAllChilds and used
   * by detect as an extra left shift.
   */
  private static int exPaddingLeft = 0;

  /**
   * Sum of measured heights of children tagged ELEMENT_PADDING_TOP, added by getAllChilds.
   */
  private static int exPaddingTop = 0;

  public final static String ELEMENT_PADDING_LEFT = "padding_left";
  public final static String ELEMENT_PADDING_TOP = "padding_top";
  /**
   * Marks a TextView as a source of selectable words; getAllChilds replaces it with an Integer top
   * offset during a call, and detect puts it back.
   */
  public final static String WORD_SOURCE = "source";


  /**
   * Returns true and calls listener.detect only when a word with letters is under the touch; every
   * other path calls listener.empty and returns false.
   */
  public static boolean detect(IWordSelectDetectorCallback listener, View parentView, MotionEvent e) {

    // The static fields must be reset first, because getAllChilds adds to the padding sums instead
    // of setting them.
    selected = "";
    phrase = "";
    exPaddingLeft = 0;
    exPaddingTop = 0;

    ArrayList<View> tChilds = new ArrayList<>();
    TextView tView = null;

    if (parentView instanceof ViewGroup) {
      getAllChilds((ViewGroup) parentView, tChilds, 0);
    }

    else if (parentView instanceof TextView) {
      tView = (TextView) parentView;
    }

    int exPaddingLeftRemains = computePaddingLeft(parentView);

    for (int i = 0; i < tChilds.size(); i++) {
      View v = tChilds.get(i);
        Rect rect = new Rect();
        v.getDrawingRect(rect);
        // The touch is moved into the child's own coordinates: x loses the ancestor paddings and
        // the child's left, and y loses the top offset stored in its tag. Views with empty text
        // are skipped, and the first hit wins.
        if (rect.contains((int) e.getX() - exPaddingLeftRemains - v.getLeft(), (int) e.getY() - (v.getTag().equals(WORD_SOURCE) ? 0 : ((Integer) v.getTag()).intValue())) && !((TextView) v).getText().toString().isEmpty()) {
          tView = (TextView) v;
          break;
        }
    }

    // The found view's top offset is kept, and every collected view gets its WORD_SOURCE tag back
    // so that the next call collects it again, whichever view this touch found.
    Object tViewTop = tView != null ? tView.getTag() : null;
    for (View v : tChilds) {
      v.setTag(WORD_SOURCE);
    }

    if (tView != null && tView.getVisibility() == View.VISIBLE) {
      // p accepts characters allowed inside a word (Cyrillic and Latin letters, hyphen,
      // apostrophes and square brackets); pp accepts letters only and is used to trim the ends.
      Pattern p = Pattern.compile("[а-яА-Яa-zA-Z-\\'\\’\\-\\[\\]]");
      Pattern pp = Pattern.compile("[а-яА-Яa-zA-Z]");


      // Local value that shadows the static field: the padding-left elements found in the group
      // plus the TextView's own ancestor paddings.
      int exPaddingLeft = WordSelectDetector.exPaddingLeft + computePaddingLeft(tView);

      Layout layout = tView.getLayout();
      // Inside a group, y also loses tView's top and the offset saved from its tag; a TextView
      // passed directly has no such offsets.
      int line = layout.getLineForVertical(
              (int) e.getY() -
                      (!(parentView instanceof TextView) ? tView.getTop() : 0) -
                      Integer.parseInt(String.valueOf(tViewTop != null && !tViewTop.equals(WORD_SOURCE) ? tViewTop : 0)));
      int off = layout.getOffsetForHorizontal(line, (e.getX() - exPaddingLeft - tView.getLeft())) - (parentView instanceof TextView ? 0 : 1);

      // A touch before the text, more than 20 px right of the line's end, or past the last
      // character counts as empty.
      if ((off < 0) || (e.getX() - exPaddingLeft - tView.getLeft() >= layout.getLineRight(line) + 20) || off >= tView.getText().length()) {
        listener.empty();
        return false;
      }

      selected = String.valueOf(tView.getText().charAt(off));
      int beg = off;
      int end = off;
      boolean enable = true;


      if (p.matcher(selected).matches()) {
        tView.setTag(WORD_SOURCE);
      } else {
        listener.empty();
        return false;
      }

      // walk back to the first character of the word
      while (enable) {
        // Stops at the start of the text or at the first non-word character, leaving beg on the
        // word's first character.
        if (off != 0) {
          off--;
          selected =String.valueOf(tView.getText().charAt(off));
          if (p.matcher(selected).matches()) {
            beg = off;
          } else {
            enable = false;
          }
        } else {
          enable = false;
        }
      }

      // walk forward to the last character of the word
      enable = true;
      off = beg;
      while (enable) {
        // The non-word character that ends the walk is stepped back off, so off ends on the last
        // word character, the same as end.
        if (off < tView.getText().length() - 1) {
          off++;
          selected = String.valueOf(tView.getText().charAt(off));
          if (p.matcher(selected).matches()) {
            end = off;
          } else {
            enable = false;
            off--;
          }
        } else {
          enable = false;
        }
      }

      selected = String.valueOf(tView.getText().subSequence(beg, off + 1)).trim();

      if (selected.length() > 0) {

        // Only one leading and one trailing non-letter are stripped, so "[[word]]" becomes
        // "[word]".
        if (!pp.matcher(String.valueOf(selected.charAt(0))).matches()) {
          selected = selected.substring(1, selected.length());
        }
        if (!selected.isEmpty() && !pp.matcher(String.valueOf(selected.charAt(selected.length() - 1))).matches()) {
          selected = selected.substring(0, selected.length() - 1);
        }

        selected = selected.toLowerCase();

        // two fragments before the word, the word itself and two fragments after it
        String[] extended = new String[]{"", "", selected, "", ""};

        int off1 = beg;
        int countExtendedBefore = 1;
        int countExtendedAfter = 2;

        while (--off1 >= 0) {
          String extendedItem = String.valueOf(tView.getText().charAt(off1)).toLowerCase();
          if (extendedItem.equals(" ") && off1 != beg - 1) {
            countExtendedBefore--;
          } else if (!",.:;!?!@№$%&()\"\n".replace(extendedItem, "").equals(",.:;!?!@№$%&()\"\n")) {
            break;
          } else {
            extended[countExtendedBefore] = extendedItem + extended[countExtendedBefore].replace(" ", "");
          }
          if (countExtendedBefore == -1) break;
        }

        off1 = end;

        // Walking right fills slots 3 and 4 the same way, each space moving one slot on, and
        // stopping at punctuation, the end of the text or slot 5. The example gives "apples" and
        // leaves slot 4 empty.
        do {
          if (off1 == end && String.valueOf(tView.getText().charAt(off1)).equals(" ")) {
            countExtendedAfter++;
          }
          if ((++off1) >= tView.getText().length()) break;
          String extendedItem = String.valueOf(tView.getText().charAt(off1)).toLowerCase();
          if (extendedItem.equals(" ")) {
            countExtendedAfter++;
          } else if (!",.:;!?!@№$%&()\"\n".replace(extendedItem, "").equals(",.:;!?!@№$%&()\"\n")) {
            break;
          } else {
            extended[countExtendedAfter] = extended[countExtendedAfter].replace(" ", "") + extendedItem;
          }
          if (countExtendedAfter == 5) break;
        } while (true);

        for (int i = 0; i < extended.length; i++) {
          // Non-breaking spaces are removed after trimming.
          if (extended[i] != null)
            extended[i] = extended[i].toLowerCase().trim().replaceAll(Character.toString('\u00A0'), "");
        }

        // The callback gets the whole trimmed text of the view plus the five-slot array, whose
        // slot 2 is the cleaned word.
        listener.detect(String.valueOf(tView.getText()).trim(), extended);
        return true;
      } else {
        listener.empty();
        return false;
      }
    } else {
      listener.empty();
      return false;
    }
  }

  /**
   * Searches the tree depth-first. Padding elements add to the static sums and are not searched
   * further. A TextView tagged WORD_SOURCE gets the running top offset as its tag, and the offset
   * then restarts at 0. Each child group adds its y to the offset, including earlier sibling
   * groups, before its own children are searched.
   */
  private static void getAllChilds(ViewGroup v, ArrayList<View> tChilds, int paddingTop) {

    for (int i = 0; i < v.getChildCount(); i++) {
      if (v.getChildAt(i).getTag() != null && v.getChildAt(i).getTag().equals(ELEMENT_PADDING_LEFT)) {
        exPaddingLeft += v.getChildAt(i).getMeasuredWidth();
      }
      else if (v.getChildAt(i).getTag() != null && v.getChildAt(i).getTag().equals(ELEMENT_PADDING_TOP)) {
        exPaddingTop += v.getChildAt(i).getMeasuredHeight();
      } else {
        if (v.getChildAt(i) instanceof TextView && v.getChildAt(i).getTag() != null && v.getChildAt(i).getTag().equals(WORD_SOURCE)) {
          v.getChildAt(i).setTag(paddingTop);
          tChilds.add(v.getChildAt(i));   //view with text
          paddingTop = 0;
        }
        if (v.getChildAt(i) instanceof ViewGroup) {
          paddingTop += (int) v.getChildAt(i).getY();
          getAllChilds((ViewGroup) v.getChildAt(i), tChilds, paddingTop);
        }
      }
    }
  }

  /**
   * Adds the left paddings of v and its ancestors. A view whose padding is over 40 px adds nothing
   * and also cuts off all of its ancestors. Example: 16 in the parent and 8 in v give 24, while 48
   * in v gives 0.
   */
  private static int computePaddingLeft(View v) {
    if (v.getParent() == null || !(v.getParent() instanceof View)) return v.getPaddingLeft() <= 40 ? v.getPaddingLeft() : 0;
    int result = 0;
    if (v.getPaddingLeft() <= 40) {
      result += computePaddingLeft((View) v.getParent());
      result += v.getPaddingLeft();
    }
    return result;
  }

  /**
   * Keeps only segments between word boundaries that start with a letter or digit; "Hi, you!"
   * gives "Hi" and "you".
   */
  public static List<String> getWords(String text) {
    List<String> words = new ArrayList<String>();
    BreakIterator breakIterator = BreakIterator.getWordInstance();
    breakIterator.setText(text);
    int lastIndex = breakIterator.first();
    while (BreakIterator.DONE != lastIndex) {
      int firstIndex = lastIndex;
      lastIndex = breakIterator.next();
      if (lastIndex != BreakIterator.DONE && Character.isLetterOrDigit(text.charAt(firstIndex))) {
        words.add(text.substring(firstIndex, lastIndex));
      }
    }

    return words;
  }

  /**
   * Keeps every segment between boundaries, spaces and punctuation included; "Hi, you!" gives
   * "Hi", ",", " ", "you", "!".
   */
  public static List<String> getAllWords(String text) {
    List<String> words = new ArrayList<String>();
    BreakIterator breakIterator = BreakIterator.getWordInstance();
    breakIterator
            .setText(text);
    int lastIndex = breakIterator.first();
    while (BreakIterator.DONE != lastIndex) {
      int firstIndex = lastIndex;
      lastIndex = breakIterator.next();
      if (lastIndex != BreakIterator.DONE) {
        words.add(text.substring(firstIndex, lastIndex));
      }
    }

    return words;
  }
}
