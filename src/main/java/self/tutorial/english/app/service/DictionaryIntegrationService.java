/*
 * Routes a word or phrase the user picked to a translation view and saves picked words with their
 * translations into a personal or a source-linked dictionary. The view is either an in-app word
 * card activity or one of three outside translators, chosen by a stored index. Display choices
 * (short versus full card, current dictionary) are read from and written to PreferenceService on
 * each call rather than kept here. resolveVariants turns a split phrase into candidate search
 * strings, normalising each word through ContentService and combining neighbouring and spaced
 * words. Every activity launch goes through the activity held by ContextService, which must be set
 * before any show or translate call.
 */
package self.tutorial.english.app.service;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.WordCardActivity;
import self.tutorial.english.WordCardActivity2;
import self.tutorial.english.app.enums.EDictionaryIntegration;
import self.tutorial.english.app.enums.EDictionarySearchMethod;
import self.tutorial.english.app.enums.EEvent;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.interfaces.IDictionaryItem;
import self.tutorial.english.app.model.dictionary.DictWord;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.model.general.frontend.Dictionary;
import self.tutorial.english.app.model.general.frontend.DictionaryInspection;
import self.tutorial.english.app.model.general.primitive.Word;
import self.tutorial.english.app.util.HtmlProcessor;

public class DictionaryIntegrationService extends ServiceOwner {

    /**
     * Created eagerly when the class loads, so get() never returns null.
     */
    private static DictionaryIntegrationService instance = new DictionaryIntegrationService();

    public static DictionaryIntegrationService get(){ return instance; }


    /**
     * Показать словарную карту
     * @param text - слово или фраза
     * @param bases - базовые формы
     */
    public void showWordCard( String text, String[] bases ){

        // Stops playing media, then picks the card from the OPTION_SHOW_CARD preference: true
        // opens the short card, false the full one. The text is trimmed and then stripped of every
        // char 160, which trim() leaves in place because it only removes characters up to code 32.
        MediaService.get().stop(true);

        // проверка на сокращенный формат?
        if( isShowCard() )
            showMiniWordCard( text.trim().replaceAll( Character.toString( ( char ) 160),"" ) , bases );
        else
            showFullWordCard( text.trim().replaceAll( Character.toString( ( char ) 160),"" ), bases );
    }

    /**
     * Разобрать слова на варианты слов-фраз
     */
    public List<String> resolveVariants( String[] splitted, boolean likeSearch, EDictionarySearchMethod searchMethod  ){
        // Builds search strings for a split phrase. With likeSearch each string is wrapped in %
        // and its words are joined by %, in the style of SQL LIKE patterns; without it words are
        // joined by one space and nothing wraps them. splitted must hold at least one element,
        // since its middle entry is read first. Example with words a, b, c that the dictionary
        // does not know, likeSearch false and no PHRASE_HARD: the result is [a c, b c, a b],
        // because each new variant is inserted at the front.
        String operatorDividerLeft = likeSearch ? "%" : "";
        String operatorDividerRight = likeSearch ? "%" : "";
        String wordDivider = likeSearch ? "%" : " ";

        List<String> result = new ArrayList<String>();
        // Dictionary forms of the non-blank input words, in input order; blank entries are
        // dropped, so indices here can differ from those in splitted.
        List<String> splittedNode = new ArrayList<String>();
        // The middle word of the raw input as the variants hold it (see the filter at the end).
        String genWord = splitted[ splitted.length / 2 ];

        for( int i=0; i<splitted.length; i++ ){
            if( !splitted[i].trim().isEmpty() ){
                // Each word is looked up first by WORD_FIRSTFORM, then by WORD_DEFAULT; if neither
                // finds it, the raw text is kept.
                DictWord dictWord = ContentService.get().findWordInDictionary( splitted[i], EDictionarySearchMethod.WORD_FIRSTFORM );
                if( dictWord != null )
                    splittedNode.add( dictWord.getText() );
                else
                {
                    dictWord = ContentService.get().findWordInDictionary( splitted[i], EDictionarySearchMethod.WORD_DEFAULT );
                    if ( dictWord != null )
                        splittedNode.add( dictWord.getText() );
                    else splittedNode.add( splitted[i] );
                }
                // genWord is replaced only when the middle entry is non-blank, and takes its
                // normalised form, which is the element just added.
                if( i == splitted.length / 2 )
                    genWord = splittedNode.get( splittedNode.size() - 1 );
            }
        }

        // A single remaining word is returned as its dictionary form alone, without % wrapping and
        // without doubled quotes.
        if( splittedNode.size() == 1)
            result.add( splittedNode.get(0) );
        else
        {
            // Adjacent pairs: n words give n-1 strings such as a b and b c; result.contains skips
            // a pair already present, so a repeated pair appears once.
            if( splittedNode.size() > 1 ){
                // 1. Двойки
                for( int i=0; i<splittedNode.size()-1; i++ ){
                    // Single quotes are doubled, as quoted SQL string literals require.
                    String value = ( operatorDividerLeft + splittedNode.get(i) + wordDivider + splittedNode.get(i+1) + operatorDividerRight ).trim().replace("'","''");
                    if( !result.contains( value ) )
                        result.add( 0, value );
                }
            }

            // From three words on, every pair whose second word lies two or more places after the
            // first is added, e.g. for a, b, c, d the strings a c, a d and b d.
            if( splittedNode.size() > 2 ){
                // 2. Тройки
                for( int i=0; i < splittedNode.size() - 2; i++ ){
                    for (int j = i + 2; j < splittedNode.size(); j++) {
                        String value =  ( operatorDividerLeft + splittedNode.get(i) + wordDivider + splittedNode.get(j) + operatorDividerRight ).trim().replace("'","''");
                        if( !result.contains( value ) )
                            result.add( 0, value );
                    }
                }
                // PHRASE_HARD also adds each run of three adjacent words, e.g. a b c and b c d.
                if( searchMethod == EDictionarySearchMethod.PHRASE_HARD ) {
                    for (int i = 0; i < splittedNode.size() - 2; i++) {
                        String value = (operatorDividerLeft + splittedNode.get(i) + wordDivider + splittedNode.get(i + 1) + wordDivider + splittedNode.get(i + 2) + operatorDividerRight).trim().replace("'", "''");
                        if( !result.contains( value ) )
                            result.add( 0, value );
                    }
                }
            }

            if( splittedNode.size() > 4 ){
                // 3. Четверки
                for( int i=0; i<splittedNode.size() - 3; i++ ){
                    for( int j=i+3; j<splittedNode.size(); j++ ){
                        String value =  ( operatorDividerLeft + splittedNode.get(i) + wordDivider + splittedNode.get(j) + operatorDividerRight ).trim().replace("'","''");
                        if( !result.contains( value ) )
                            result.add( 0, value );
                    }
                }

            }
            // For PHRASE_HARD with four or more words, runs of four adjacent words are added
            // twice: first in input order, then, after splittedNode is reversed, in reversed
            // order, e.g. a b c d and then d c b a.
            if( searchMethod == EDictionarySearchMethod.PHRASE_HARD ) {
                for (int i = 1; i <= 2; i++) {
                        if( splittedNode.size() > 3 ) {
                        for (int j = 0; j < splittedNode.size() - 3; j++) {
                            String value = (operatorDividerLeft + splittedNode.get(j) + wordDivider + splittedNode.get(j + 1) + wordDivider + splittedNode.get(j + 2) + wordDivider + splittedNode.get(j + 3) + operatorDividerRight).trim().replace("'", "''");
                            if( !result.contains( value ) )
                                result.add( 0, value );
                        }
                    }

                    Collections.reverse( splittedNode );
                }

                Collections.reverse( splittedNode );
            }
        }

        // Keeps only variants containing the middle word of the raw input (index length / 2, or
        // the only word), compared as a plain substring in the form the variants use: its
        // dictionary form, with single quotes doubled.
        if( searchMethod == EDictionarySearchMethod.PHRASE_HARD_ONLY_GEN_WORD ){

            List<String> filter = new ArrayList<String>();
            String testWord = genWord.replace("'","''");

            // The order of result is kept, and this mode can return an empty list when no variant
            // contains the middle word.
            for( String val : result )
                if( val.contains( testWord ) )
                    filter.add( val );

            result = filter;
        }

        return result;
    }

    /**
     * Проверить есть ли слово в моем словаре
     * @param text - слово или фраза
     * @param transcription - транскрипция
     * @return да/нет
     */
    public boolean isAddedToMyDictionary( String text, String transcription ){
        // False when no personal dictionary exists; otherwise true only if a word with both this
        // text and this transcription is stored there.
        DictionaryInspection myDictionary = ContentService.get().getMyDictionary();
        return myDictionary != null && ContentService.get().getWord( myDictionary, text, transcription ) != null;
    }

    /**
     * Добавить в мой словарь
     * @param item - слово или фраза
     * @param translate - перевод
     */
    public void addToMyDictionary( IDictionaryItem item, IDictionaryItem translate ){
        // Does nothing when no personal dictionary exists.
        DictionaryInspection myDictionary = ContentService.get().getMyDictionary();
        if( myDictionary != null ){
            int id = ContentService.get().getLastId( Word.class );
            Word word = new Word();
            // New ids start at 200000000 when getLastId reports 0 for Word, and otherwise continue
            // from the last id plus one.
            word.setId( id == 0 ? 200000000 : ( ContentService.get().getLastId( Word.class ) + 1 ) );
            // Name, transcription and translation are stored with HTML tags removed.
            word.setName( HtmlProcessor.removeTags( item.getValue() ) );
            word.setTranscription( HtmlProcessor.removeTags( item.getTranscription() ) );
            word.setRus( HtmlProcessor.removeTags( translate.getValue() ) );
            word.setParentId( myDictionary.getId() );

            // An existing entry with the same text is merged instead of duplicated. Its
            // transcription is overwritten, and the new translation is appended after a slash
            // unless its text already occurs in the stored one. For example, cat plus kitten gives
            // cat/kitten, while adding cat again, or just at, leaves it unchanged.
            Word checkWord = ContentService.get().getWord( myDictionary, item.getValue() );
            if( checkWord != null ){
                checkWord.setTranscription( HtmlProcessor.removeTags( word.getTranscription() ) );
                if( !checkWord.getRus().contains( HtmlProcessor.removeTags( word.getRus() ) ) )
                    checkWord.setRus( checkWord.getRus() + "/" + HtmlProcessor.removeTags( word.getRus() ) );

                checkWord.save();
            }
            else
                addToMyDictionary( word);
        }
    }

    /**
     * Same merge as addToMyDictionary, but into the dictionary ContentService links to subject. It
     * also fires WORD_ADD_TO_DICTIONARY, with this service as source, after the word is saved or
     * merged; nothing is fired when that dictionary is null.
     */
    public void addToDictionaryFromSource( IDictionaryItem item, IDictionaryItem translate, Subject subject ){
        Dictionary myDictionary = (Dictionary)ContentService.get().getDictionaryBySource( subject ).getFrontend();
        if( myDictionary != null ){
            int id = ContentService.get().getLastId( Word.class );
            Word word = new Word();
            word.setId( id == 0 ? 200000000 : ( ContentService.get().getLastId( Word.class ) + 1 ) );
            word.setName( HtmlProcessor.removeTags( item.getValue() ) );
            word.setTranscription( HtmlProcessor.removeTags( item.getTranscription() ) );
            word.setRus( HtmlProcessor.removeTags( translate.getValue() ) );
            word.setParentId(myDictionary.getId());

            Word checkWord = ContentService.get().getWord( myDictionary, item.getValue() );
            if( checkWord != null ){
                checkWord.setTranscription( HtmlProcessor.removeTags( word.getTranscription() ) );
                if( !checkWord.getRus().contains( HtmlProcessor.removeTags( word.getRus() ) ) )
                    checkWord.setRus( checkWord.getRus() + "/" + HtmlProcessor.removeTags( word.getRus() ) );

                checkWord.save();
            }
            else
                addToMyDictionary( word);

            EventService.get().event(EEvent.WORD_ADD_TO_DICTIONARY, this);
        }
    }

    /**
     * Saves a new word; the public overloads call it only when no entry with the same text exists.
     */
    private void addToMyDictionary( Word item ){
        item.save();
    }

    /**
     * Показать краткую словарную карту
     * @param phrase - фраза для показа
     * @param bases - базовые слова из фразы
     */
    private void showMiniWordCard( String phrase, String[] bases ){
        // Both card variants open the same activity with the phrase and the base words as extras;
        // only openFullDictionary differs, and it is false here.
        MediaService.get().stop( true );
        Intent intent = new Intent( ContextService.get().getActivity(), WordCardActivity2.class );
        intent.putExtra( "phrase", phrase );
        intent.putExtra( "words", bases );
        intent.putExtra( "openFullDictionary", false );
        ContextService.get().getActivity().startActivity( intent );
    }

    /**
     * Показать полную словарную карту
     * @param phrase - фраза для показа
     * @param bases - базовые слова из фразы
     */
    private void showFullWordCard( String phrase, String[] bases ){
        MediaService.get().stop( true );
        Intent intent = new Intent( ContextService.get().getActivity(), WordCardActivity2.class );
        intent.putExtra( "phrase", phrase );
        intent.putExtra( "words", bases );
        // true here, which is the only difference from the short card.
        intent.putExtra( "openFullDictionary", true );
        ContextService.get().getActivity().startActivity( intent );
    }

    /**
     * Расшифровать словарную карту
     */
    private void showDetailWordCard( List<DictWord> words, DictWord word  ){

        // Collects the texts of the dictionary words into the base list for the public overload.
        String[] bases = new String[ words.size() ];
        for( int i = 0; i < words.size(); i++ )
            bases[i] = words.get(i).getText();

        showDetailWordCard( bases, word );
    }

    /**
     * Расшифровать словарную карту
     */
    public void showDetailWordCard( String[] bases, DictWord word ){

        // The translator comes from the stored preference, and for a value matching no case
        // nothing opens. Only DEFAULT uses bases; the outside translators get just the word text.
        switch( getDictionary() ){
            case EDictionaryIntegration.DEFAULT: {
                Intent intent = new Intent( ContextService.get().getActivity(), WordCardActivity.class );
                // The in-app card receives the word as a one-element words array, plus the base
                // list.
                intent.putExtra( "words", new String[]{ word.getText() } );
                intent.putExtra( "bases", bases );
                ContextService.get().getActivity().startActivity( intent );
                break;
            }
            case EDictionaryIntegration.ABBYY: {
                translate_AbbyyLingvo( word.getText() );
                break;
            }
            case EDictionaryIntegration.GOOGLE_OFFLINE: {
                translate_GoogleOffline( word.getText() );
                break;
            }
            case EDictionaryIntegration.GOOGLE_ONLINE: {
                translate_GoogleOnline( word.getText() );
                break;
            }
        }
    }

    /**
     * Расшифровать словарную карту
     * @param words - массив схожих слов из словаря
     * @param text - слово или фраза
     * @param dictionaryMode - тип словаря
     */
    public void showDetailWordCard( List<DictWord> words, String text, int dictionaryMode ){

        // A null list leaves bases null, so the next overload adds no bases extra.
        String[] bases = null;
        if( words!=null ){
            bases = new String[ words.size() ];
            for( int i = 0; i < words.size(); i++ )
                bases[i] = words.get(i).getText();
        }

        showDetailWordCard( bases, text, dictionaryMode );
    }

    /**
     * Расшифровать словарную карту
     * @param bases - массив схожих слов из словаря
     * @param text - слово или фраза
     * @param dictionaryMode - тип словаря
     */
    public void showDetailWordCard( String[] bases, String text, int dictionaryMode ){

        // Same routing as the overload above, but the translator is taken from the dictionaryMode
        // argument instead of the stored preference.
        switch( dictionaryMode ){
            case EDictionaryIntegration.DEFAULT: {
                Intent intent = new Intent( ContextService.get().getActivity(), WordCardActivity.class );
                intent.putExtra( "words", new String[]{ text });
                if( bases!=null ) intent.putExtra("bases",bases);
                ContextService.get().getActivity().startActivity( intent );
                break;
            }
            case EDictionaryIntegration.ABBYY: {
                translate_AbbyyLingvo( text );
                break;
            }
            case EDictionaryIntegration.GOOGLE_OFFLINE: {
                translate_GoogleOffline( text );
                break;
            }
            case EDictionaryIntegration.GOOGLE_ONLINE: {
                translate_GoogleOnline( text );
                break;
            }
        }
    }

    /**
     * Текущий выбранный словарь
     */
    public int getDictionary(){ return PreferenceService.get().getInteger( R.string.OPTION_CURRENT_DICTIONARY ); }

    /**
     * Изменить текущий словарь
     */
    public void setDictionary( int dictionaryIndex ){ PreferenceService.get().save( R.string.OPTION_CURRENT_DICTIONARY, dictionaryIndex ); }

    /**
     * Переключиться на краткий словарный интерфейс
     */
    public void changeShowCard(){
        // Flips the stored short-card flag, so two calls restore the original choice.
        PreferenceService.get().save( R.string.OPTION_SHOW_CARD, !PreferenceService.get().getBoolean( R.string.OPTION_SHOW_CARD ) );
    }

    /**
     * Проверить, что выбран краткий словарный интерфейс
     */
    public boolean isShowCard(){ return PreferenceService.get().getBoolean(R.string.OPTION_SHOW_CARD); }

    /**
     * Установить тип краткой словарной карты
     */
    public void setShowCard( boolean use ){ PreferenceService.get().save( R.string.OPTION_SHOW_CARD, use ); }

    /**
     * Доступные словари
     */
    public String[] getDictionaries(){ return ContextService.get().getResources().getStringArray( R.array.dictionaries ); }

    /**
     * Вызов словаря Abbyy Lingvo
     */
    private void translate_AbbyyLingvo( String text ){

        // Hands the text to an outside dictionary app through its translate action, from English
        // to Russian. When no installed app handles the action, a warning dialog asks the user to
        // install one instead of the call crashing.
        try {
            Intent intent = new Intent("com.abbyy.mobile.lingvo.intent.action.TRANSLATE");
            intent.putExtra( "com.abbyy.mobile.lingvo.intent.extra.TEXT", text );
            intent.putExtra( "com.abbyy.mobile.lingvo.intent.extra.LANGUAGE_FROM", "en" );
            intent.putExtra( "com.abbyy.mobile.lingvo.intent.extra.LANGUAGE_TO", "ru" );
            intent.putExtra( "com.abbyy.mobile.lingvo.intent.extra.EXTRA_GRAVITY", 0 );
            intent.putExtra( "com.abbyy.mobile.lingvo.intent.extra.LIGHT_THEME", true );
            ContextService.get().getActivity().startActivity(intent);
        }
        catch( ActivityNotFoundException anfe ){
            AlertService.showNotificationDialog( ENDialogType.WARNING, "Вам необходимо установить Abbyy Lingvo" );
        }
    }

    /**
     * Вызов оффлайн словаря GoogleTranslate
     */
    private void translate_GoogleOffline( String text ){

        // Sends the text with ACTION_SEND to one explicit activity of the translate app; if that
        // component is not installed, the same kind of warning dialog is shown.
        try {
            Intent intent = new Intent();
            intent.setAction( Intent.ACTION_SEND );
            intent.putExtra( Intent.EXTRA_TEXT, text );
            intent.setComponent( new ComponentName("com.google.android.apps.translate","com.google.android.apps.translate.TranslateActivity") );
            ContextService.get().getActivity().startActivity(intent);
        }
        catch( ActivityNotFoundException anfe ){
            AlertService.showNotificationDialog( ENDialogType.WARNING, "Вам необходимо установить Google Translate" );
        }
    }

    /**
     * Вызов онлайн словаря GoogleTranslate
     */
    private void translate_GoogleOnline( String text ){

        try {
            // URLEncoder turns spaces into + and other reserved characters into %XX, e.g. good
            // morning becomes good+morning. The result is appended after the en/ru path of the web
            // translator and opened with ACTION_VIEW. Any failure is caught and nothing is shown
            // to the user.
            String encoded = URLEncoder.encode( text, "UTF-8" );
            String url = "https://translate.google.ru/#en/ru/" + encoded;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            ContextService.get().getActivity().startActivity(i);
        } catch( Exception ex ){
        }
    }

    /**
     * The state hooks do nothing here: the only field is the singleton, and the settings live in
     * preferences.
     */
    @Override
    public void clearCurrentState() {

    }

    @Override
    public void restoreLastState() {

    }

    @Override
    public void saveCurrentState() {

    }
}
