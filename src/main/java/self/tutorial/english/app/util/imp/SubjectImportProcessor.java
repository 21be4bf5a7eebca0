/*
 * Creates a user's own subject from an imported file under a parent subject, choosing the kind
 * from the parent's custom type: 1 builds subtitles, 2 builds an English-Russian table, and any
 * other value does nothing. Each create method inserts a chain Subject, then Content, then
 * Subtitle or EngRus, with each id derived from the last stored id and kept above a floor, then
 * runs the importer on the file. If the importer returns false or anything throws, it removes the
 * new subject through ContentService and shows an error dialog; otherwise it shows a success
 * dialog. delete dispatches the same way on the subject's parent's type.
 */
package self.tutorial.english.app.util.imp;

import java.io.File;

import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.model.general.frontend.EngRus;
import self.tutorial.english.app.model.general.frontend.Subtitle;
import self.tutorial.english.app.service.AlertService;
import self.tutorial.english.app.service.ContentService;

public class SubjectImportProcessor {

    public static void create(Subject parent, File file, String name) {
        switch (parent.getCustomType()) {
            case 1: {
                createSubtitle(parent, file, name);
                break;
            }
            case 2:{
                createEngRus(parent, file, name);
                break;
            }
        }
    }

    public static void delete(Subject subject) {
        // A subject without a parent is not deleted here.
        if (subject.getParent() == null) return;
        switch (subject.getParent().getCustomType()) {
            case 1: {
                deleteSubtitle(subject);
                break;
            }
            case 2: {
                deleteEngRus(subject);
                break;
            }
        }
    }

    private static void createSubtitle(Subject parent, File file, String name) {
        Subject mySubject = new Subject();
        try {
            mySubject.setName(name);
            mySubject.setType(2);
            int maxId = ContentService.get().getLastId(Subject.class) + 1;
            // Ids stay above 1000000. For example, a last id of 5 gives 1000001, and a last id of
            // 1000001 gives maxId 1000002, so the id is 1000003.
            mySubject.setId((maxId > 1000000) ? (maxId+1) : 1000001);
            mySubject.setMySubject(true);
            // Its content is made here, so it is never downloaded from the server.
            mySubject.setLoaded(true);
            mySubject.setParentId(parent.getId());
            mySubject.insert(null);

            Content content = new Content();
            content.setName(mySubject.getName());
            // Each record points to the one inserted just before it, so the insert order is
            // required: the parent's id must already be set.
            content.setParentId(mySubject.getId());
            content.setType("subtitles");
            maxId = ContentService.get().getLastId(Content.class) + 1;
            content.setId((maxId > 1000000) ? (maxId+1) : 1000001);
            content.insert(null);

            Subtitle subtitle = new Subtitle();
            subtitle.setName(mySubject.getName());
            subtitle.setParentId(content.getId());
            subtitle.setOptionsVisible(false);
            subtitle.setTimecodeVisible(true);
            subtitle.setTimecodeValueVisible(true);
            subtitle.setVideoSync(true);
            subtitle.setConstructorButtonVisible(false);
            subtitle.setTranslateButtonVisible(false);
            subtitle.setCardTranslateButtonVisible(true);
            subtitle.setCanOpenCustomVideo(true);
            maxId = ContentService.get().getLastId(Subtitle.class) + 1;
            subtitle.setId((maxId > 2000000) ? (maxId+1) : 2000001);
            subtitle.insert(null);

            // When the importer reports failure, everything created under this subject is removed
            // before the error is shown.
            if (SubtitleImport.start(subtitle, file)) {
                AlertService.showNotificationDialog(ENDialogType.INFO, "Субтитры успешно созданы.");
            } else {
                deleteSubtitle(mySubject);
                AlertService.showNotificationDialog(ENDialogType.ERROR, "Произошла ошибка при обработке файла.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Cleanup also runs when the failure happened before the subject was inserted.
            deleteSubtitle(mySubject);
            AlertService.showNotificationDialog(ENDialogType.ERROR, "Произошла ошибка при обработке файла.");
        }
    }

    /**
     * Exceptions are only printed, so a failed cleanup does not stop the error dialog that
     * follows.
     */
    private static void deleteSubtitle(Subject subject) {
        try {
            ContentService.get().deleteSubtitle(subject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same chain as createSubtitle, with content type "engrus" and an EngRus record whose ids are
     * kept above 2000000.
     */
    private static void createEngRus(Subject parent, File file, String name){
        Subject mySubject = new Subject();
        try {
            mySubject.setName(name);
            mySubject.setType(2);
            int maxId = ContentService.get().getLastId(Subject.class) + 1;
            mySubject.setId((maxId > 1000000) ? (maxId+1) : 1000001);
            mySubject.setMySubject(true);
            mySubject.setLoaded(true);
            mySubject.setParentId(parent.getId());
            mySubject.insert(null);

            Content content = new Content();
            content.setName(mySubject.getName());
            content.setParentId(mySubject.getId());
            content.setType("engrus");
            maxId = ContentService.get().getLastId(Content.class) + 1;
            content.setId((maxId > 1000000) ? (maxId+1) : 1000001);
            content.insert(null);

            EngRus engRus = new EngRus();
            engRus.setName(mySubject.getName());
            engRus.setParentId(content.getId());
            engRus.setNumberVisible(true);
            engRus.setOptionsVisible(false);
            engRus.setConstructorButtonVisible(false);
            engRus.setTranslateButtonVisible(true);
            engRus.setCardTranslateButtonVisible(true);
            maxId = ContentService.get().getLastId(EngRus.class) + 1;
            engRus.setId((maxId > 2000000) ? (maxId+1) : 2000001);
            engRus.insert(null);

            // The importer fills the table from the spreadsheet, and any rows it inserted before a
            // failure are removed along with the subject.
            if (EngRusImport.start(engRus, file)) {
                AlertService.showNotificationDialog(ENDialogType.INFO, "Текст успешно импортирован.");
            } else {
                deleteEngRus(mySubject);
                AlertService.showNotificationDialog(ENDialogType.ERROR, "Произошла ошибка при обработке файла.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            deleteEngRus(mySubject);
            AlertService.showNotificationDialog(ENDialogType.ERROR, "Произошла ошибка при обработке файла.");
        }
    }

    /**
     * Like deleteSubtitle, it prints any exception instead of passing it on.
     */
    private static void deleteEngRus(Subject subject){
        try {
            ContentService.get().deleteEngRus(subject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
