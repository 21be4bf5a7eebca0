/*
 * Persists one constructor exercise in table cstr_d. Its task, word lists, title and custom-input
 * flag come from JSON, while the try counts and the success and error statistics are local and
 * ignored by JSON. The constructor interface methods map onto these fields, and the string getters
 * give empty text for null. Statistic increments save the row at once, whereas try-count
 * increments only change memory, and updateSpecial keeps every local counter from the stored row
 * when new content arrives.
 */
package self.tutorial.english.app.model.general.primitive;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.transaction.Transaction;
import self.tutorial.english.app.service.DatabaseService;

@DatabaseTable(tableName = "cstr_d")
public class ConstructorDetail extends Primitive {

    @DatabaseField(columnName = "ws")
    @JsonProperty(value = "ws")
    protected String words;

    @DatabaseField(columnName = "aw")
    @JsonProperty(value = "aw")
    protected String advancedWords;

    @DatabaseField(columnName = "tk")
    @JsonProperty(value = "tk")
    protected String task;

    /**
     * Defaults to false in the table and drives isConstructorKeyboard.
     */
    @DatabaseField(columnName = "ci", defaultValue = "false")
    @JsonProperty(value = "ci")
    protected boolean customInput;

    /**
     * Local error tally read by getConstructorError and raised by incConstructorError; that
     * increment does not save it.
     */
    @DatabaseField
    @JsonIgnore
    protected int errorTryCount;

    @DatabaseField
    @JsonIgnore
    protected int successTryCount;

    @DatabaseField(columnName = "ttl")
    @JsonProperty(value = "ttl")
    protected String title;

    /**
     * The All pair is zeroed only by clearConstructorStatisticAll and the Last pair only by
     * clearConstructorStatisticLast, so the All totals keep counting across resets of Last.
     */
    @DatabaseField
    @JsonIgnore
    protected int statisticSuccessAll = 0;
    @DatabaseField
    @JsonIgnore
    protected int statisticErrorsAll = 0;

    @DatabaseField
    @JsonIgnore
    protected int statisticSuccessLast = 0;
    @DatabaseField
    @JsonIgnore
    protected int statisticErrorsLast = 0;


    public ConstructorDetail() {
        super();
    }


    public String getWords() {
        // Null becomes empty text, so getConstructorWords never returns null.
        return words == null ? "" : words;
    }


    public void setWords(String words) {
        this.words = words;
    }


    public String getAdvancedWords() {
        return advancedWords == null ? "" : advancedWords;
    }


    public void setAdvancedWords(String advancedWords) {
        this.advancedWords = advancedWords;
    }


    public String getTask() {
        return task == null ? "" : task;
    }


    public void setTask(String task) {
        this.task = task;
    }


    public boolean isCustomInput() {
        return customInput;
    }


    public void setCustomInput(boolean customInput) {
        this.customInput = customInput;
    }


    public int getErrorTryCount() {
        return errorTryCount;
    }


    public void setErrorTryCount(int errorTryCount) {
        this.errorTryCount = errorTryCount;
    }


    public String getTitle() {
        return title == null ? "" : title;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public int getStatisticSuccessAll() {
        return statisticSuccessAll;
    }


    public void setStatisticSuccessAll(int statisticSuccessAll) {
        this.statisticSuccessAll = statisticSuccessAll;
    }


    public int getStatisticErrorsAll() {
        return statisticErrorsAll;
    }


    public void setStatisticErrorsAll(int statisticErrorsAll) {
        this.statisticErrorsAll = statisticErrorsAll;
    }


    public int getStatisticSuccessLast() {
        return statisticSuccessLast;
    }


    public void setStatisticSuccessLast(int statisticSuccessLast) {
        this.statisticSuccessLast = statisticSuccessLast;
    }


    public int getStatisticErrorsLast() {
        return statisticErrorsLast;
    }


    public void setStatisticErrorsLast(int statisticErrorsLast) {
        this.statisticErrorsLast = statisticErrorsLast;
    }


    /**
     * Strips every slash from the inherited speaker value, so a/b becomes ab; replaceAll treats
     * the slash as a plain character.
     */
    @Override
    public String getSpeakerValue() {
        return super.getSpeakerValue().replaceAll("/", "");
    }


    /**
     * Always true, so every instance offers the constructor whatever its content.
     */
    @Override
    public boolean isConstructorActive() {
        return true;
    }


    @Override
    public String getConstructorTask() {
        return getTask();
    }


    @Override
    public String getConstructorWords() {
        return getWords();
    }


    @Override
    public String getConstructorAdvanced() {
        return getAdvancedWords();
    }


    /**
     * Keyboard input is enabled by the customInput flag stored under ci.
     */
    @Override
    public boolean isConstructorKeyboard() {
        return customInput;
    }


    @Override
    public int getConstructorError() {
        return errorTryCount;
    }

    @Override
    public int getConstructorSuccess() {
        return successTryCount;
    }


    /**
     * Only increments in memory; the count is written when the row is next saved.
     */
    @Override
    public void incConstructorError() {
        errorTryCount++;
    }

    @Override
    public void incConstructorSuccess() {
        successTryCount++;
    }


    public int getSuccessTryCount() {
        return successTryCount;
    }


    public void setSuccessTryCount(int successTryCount) {
        this.successTryCount = successTryCount;
    }


    /**
     * Zeroes both All counters and persists them through saveConstructorStatistic, not through
     * save as the increment methods do.
     */
    @Override
    public void clearConstructorStatisticAll() {
        statisticSuccessAll = 0;
        statisticErrorsAll = 0;
        saveConstructorStatistic();
    }


    /**
     * Resetting only the Last pair leaves the All totals intact.
     */
    @Override
    public void clearConstructorStatisticLast() {
        statisticSuccessLast = 0;
        statisticErrorsLast = 0;
        saveConstructorStatistic();
    }


    /**
     * Each statistic increment saves the whole row at once. For example, one success on a fresh
     * item stores statisticSuccessAll as 1 and leaves the other counters unchanged.
     */
    @Override
    public void incConstructorStatisticAllSuccess() {
        statisticSuccessAll++;
        save();
    }


    @Override
    public void incConstructorStatisticAllError() {
        statisticErrorsAll++;
        save();
    }


    /**
     * The Last counters rise together with the All ones only if the caller invokes both
     * increments, since neither method calls the other.
     */
    @Override
    public void incConstructorStatisticLastSuccess() {
        statisticSuccessLast++;
        save();
    }


    @Override
    public void incConstructorStatisticLastError() {
        statisticErrorsLast++;
        save();
    }


    @Override
    public boolean isConstructorFirstStart() {
        // Becomes true again after clearConstructorStatisticLast, since that zeroes both Last
        // counters.
        return statisticSuccessLast == 0 && statisticErrorsLast == 0;
    }


    /**
     * Reloads the stored row and keeps its error and success try counts and its statistic
     * counters over this instance's, since none of them comes in JSON. Any exception, including a
     * missing row, is printed and gives false.
     */
    @Override
    protected boolean updateSpecial(Transaction modifyTime) {
        boolean isSuccess = false;
        try {
            Dao<ConstructorDetail, Integer> dao = DatabaseService.get().resolveDao(this.getClass());
            ConstructorDetail that = dao.queryForId(id);
            setErrorTryCount(that.getErrorTryCount());
            setSuccessTryCount(that.getSuccessTryCount());
            setStatisticSuccessAll(that.getStatisticSuccessAll());
            setStatisticErrorsAll(that.getStatisticErrorsAll());
            setStatisticSuccessLast(that.getStatisticSuccessLast());
            setStatisticErrorsLast(that.getStatisticErrorsLast());
            // Rows updated with the same transaction share its timestamp.
            setModifyDate(modifyTime.getTimestamp());
            dao.update(this);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }
}
