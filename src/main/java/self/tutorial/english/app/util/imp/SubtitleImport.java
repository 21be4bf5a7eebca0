/*
 * Reads a subtitle text file in the numbered-entry layout and stores each entry as a
 * SubtitleDetail under the given subtitle. A line that parses as an integer saves the entry built
 * so far and opens a new one. After that, a line holding "-->" becomes the timecode, a line with a
 * Cyrillic letter becomes Russian text and any other line becomes English text, stored with
 * setName. Blank lines and numbers reset the joining of multi-line text, and the last entry is
 * saved after the loop.
 */
package self.tutorial.english.app.util.imp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import self.tutorial.english.app.model.general.frontend.Subtitle;
import self.tutorial.english.app.model.general.primitive.SubtitleDetail;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.util.HtmlProcessor;

public class SubtitleImport {

    /**
     * Returns true once the whole file is read; any exception gives false, but entries inserted
     * before it stay stored. The reader is closed in every case.
     */
    public static boolean start(Subtitle subtitle, File file) {
        boolean result;
        // A line counts as Russian if it has at least one letter from this range, wherever it
        // stands in the line.
        Pattern pattern = Pattern.compile("[а-яА-Я]");
        BufferedReader reader = null;
        try {
            reader =
                new BufferedReader(new FileReader(file.getPath()));
            String line;
            boolean rusBlock = false;
            // Counts English lines seen in the current entry, so the first one replaces the name
            // and later ones are appended.
            int engSpeaker = 0;
            SubtitleDetail sd = null;
            while ((line = reader.readLine()) != null) {
                int number = -1;
                String text = line.trim();
                text = text.replaceAll("\\uFEFF", "");
                text = HtmlProcessor.removeTags(text);
                try{
                    // Any line that is a bare integer starts a new entry, even one that is meant
                    // as dialogue.
                    number = Integer.parseInt(text);
                    if (sd!=null){
                        // The id comes from the stored maximum and never drops to 5000000 or
                        // below: a last id of 4 gives 5000001, and a last id of 5000001 gives
                        // 5000003.
                        int id = ContentService.get().getLastId(SubtitleDetail.class) + 1;
                        sd.setId(id <= 5000000 ? 5000001 : id + 1);
                        sd.setParentId(subtitle.getId());
                        sd.insert(null);
                    }
                    sd = new SubtitleDetail();
                } catch (Exception e){
                    number = -1;
                }
                if (!text.isEmpty() && number==-1){
                    boolean isRus = false;
                    Matcher matcher = pattern.matcher(text);
                    if (matcher.find()) {
                        isRus = true;
                    }
                    if (text.indexOf("-->")!=-1) {
                        sd.setTimecode(text);
                    } else if (isRus){
                        if (rusBlock) {
                            sd.setRus(sd.getRus() + "\n" + text);
                        } else {
                            sd.setRus(text);
                        }
                    } else {
                        if(engSpeaker>0) {
                            sd.setName(sd.getName() + "\n" + text);
                        } else {
                            if (!text.contains("http://")) {
                                sd.setName(text);
                            }
                            engSpeaker++;
                        }
                    }
                    // consecutive Russian lines are joined; any other line ends the block
                    rusBlock = isRus;
                } else {
                    if(number!=-1){
                        sd.setNumber(number);
                    }
                    // an empty line or a new number starts a new entry
                    engSpeaker = 0;
                    rusBlock = false;
                }
            }
            // The last entry has no number after it to trigger its save, so it is saved here.
            if (sd!=null){
                int id = ContentService.get().getLastId(SubtitleDetail.class)+1;
                sd.setId(id<=5000000?5000001:id+1);
                sd.setParentId(subtitle.getId());
                sd.insert(null);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

}
