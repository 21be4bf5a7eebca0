/*
 * Abstract base for list frontends that carry English and Russian context text and a set of
 * display flags. Each field is both a database column and a JSON property under the same short
 * key. Column defaults are empty text for the contexts, false for the card language and true for
 * the button and menu flags. EngRus reads and combines these flags when merging with a saved row.
 */
package self.tutorial.english.app.model.general.frontend;

import com.j256.ormlite.field.DatabaseField;

import org.codehaus.jackson.annotate.JsonProperty;

public abstract class FrontEndText extends ListFrontend {

    /**
     * Column default is an empty string; isContextWordsEmpty dereferences both context strings, so
     * they must be non-null when it is called.
     */
    @DatabaseField(columnName = "ew", defaultValue = "")
    @JsonProperty("ew")
    protected String contextEng;

    @DatabaseField(columnName = "rw", defaultValue = "")
    @JsonProperty("rw")
    protected String contextRus;

    /**
     * Card language flag, column default false.
     */
    @DatabaseField(columnName = "cl", defaultValue = "false")
    @JsonProperty("cl")
    protected boolean cardLanguageRus;

    @DatabaseField(columnName = "cv", defaultValue = "true")
    @JsonProperty("cv")
    protected boolean cardTranslateButtonVisible; // видимость кнопки перевода отображаемой карты

    @DatabaseField(columnName = "tv", defaultValue = "true")
    @JsonProperty("tv")
    protected boolean translateButtonVisible; // видимость кнопки перевода

    @DatabaseField(columnName = "kv", defaultValue = "true")
    @JsonProperty("kv")
    protected boolean constructorButtonVisible; // видимость кнопки конструктора

    @DatabaseField(columnName = "opc", defaultValue = "true")
    @JsonProperty("opc")
    protected boolean optionsControlMenuVisible; // видимость пунктов меню

    /**
     * Column and JSON key "hit", the same name Dictionary uses for its own flag of this name.
     */
    @DatabaseField(columnName = "hit")
    @JsonProperty("hit")
    protected boolean hideInvisibleText;

    public boolean isCardLanguageRus() {
        return cardLanguageRus;
    }

    public void setCardLanguageRus(boolean cardLanguageRus) {
        this.cardLanguageRus = cardLanguageRus;
    }

    public boolean isCardTranslateButtonVisible() {
        return cardTranslateButtonVisible;
    }

    public void setCardTranslateButtonVisible(boolean cardTranslateButtonVisible) {
        this.cardTranslateButtonVisible = cardTranslateButtonVisible;
    }

    public boolean isTranslateButtonVisible() {
        return translateButtonVisible;
    }

    public void setTranslateButtonVisible(boolean translateButtonVisible) {
        this.translateButtonVisible = translateButtonVisible;
    }

    public boolean isConstructorButtonVisible() {
        return constructorButtonVisible;
    }

    public void setConstructorButtonVisible(boolean constructorButtonVisible) {
        this.constructorButtonVisible = constructorButtonVisible;
    }

    public String getContextEng() {
        return contextEng;
    }

    public void setContextEng(String contextEng) {
        this.contextEng = contextEng;
    }

    /**
     * True only when both texts are empty; one non-empty side makes it false.
     */
    public boolean isContextWordsEmpty() {
        return contextEng.isEmpty() && contextRus.isEmpty();
    }

    public String getContextRus() {
        return contextRus;
    }

    public void setContextRus(String contextRus) {
        this.contextRus = contextRus;
    }

    public boolean isOptionsControlMenuVisible() {
        return optionsControlMenuVisible;
    }

    public void setOptionsControlMenuVisible(boolean optionsControlMenuVisible) {
        this.optionsControlMenuVisible = optionsControlMenuVisible;
    }

    public void setHideInvisibleText(boolean hideInvisibleText) {
        this.hideInvisibleText = hideInvisibleText;
    }

    public boolean isHideInvisibleText() {
        return hideInvisibleText;
    }

}
