/*
 * Reads the first sheet of an Excel workbook through jxl and stores each row as an EngRusDetail
 * under the given EngRus, with column 0 as the English text and column 1 as the Russian text, both
 * stripped of tags. It returns true once all rows are stored and false after any exception, and it
 * closes the workbook in both cases. Rows inserted before a failure are left in place.
 */
package self.tutorial.english.app.util.imp;

import java.io.File;
import java.util.regex.Pattern;

import jxl.Sheet;
import jxl.Workbook;

import self.tutorial.english.app.model.general.frontend.EngRus;
import self.tutorial.english.app.model.general.primitive.EngRusDetail;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.util.HtmlProcessor;

public class EngRusImport {
    public static boolean start(EngRus parent, File file){
        Pattern pattern = Pattern.compile("[а-яА-я]");
        Workbook workbook = null;
        try{
            workbook = Workbook.getWorkbook(file);
            Sheet sheet = workbook.getSheet(0);

            for(int i = 0; i < sheet.getRows(); i++){
                String eng = sheet.getCell(0, i).getContents();
                String rus = "";
                // A one-column sheet gives an empty Russian text for every row.
                if(sheet.getColumns() > 1){
                    rus = sheet.getCell(1, i).getContents();
                }


                // Rows empty in both columns are skipped, but numbering uses the row index, so the
                // stored numbers keep the sheet's row positions.
                if(eng.isEmpty() && rus.isEmpty()){
                    continue;
                }

                eng = HtmlProcessor.removeTags(eng);
                rus = HtmlProcessor.removeTags(rus);

                EngRusDetail engRusDetail = new EngRusDetail();
                int maxId = ContentService.get().getLastId(EngRusDetail.class) + 1;
                // Ids stay above 5000000. For example, a last id of 10 gives maxId 11, so the id
                // is 5000001; a last id of 5000001 gives maxId 5000002, so the id is 5000003.
                engRusDetail.setId((maxId > 5000000) ? (maxId+1) : 5000001);
                engRusDetail.setName(eng);
                engRusDetail.setRus(rus);
                engRusDetail.setNumber(i + 1);
                engRusDetail.setParentId(parent.getId());
                engRusDetail.insert(null);
            }

            return true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(workbook != null) {
                try {
                    workbook.close();
                } catch (Exception e1) {
                }
            }
        }

        return false;
    }
}
