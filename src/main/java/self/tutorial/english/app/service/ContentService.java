/*
 * Collects the app's database reads and writes behind one shared instance that is created on first
 * use. Dictionary and idiom lookups go through DictionaryService or IdiomService, often picked by
 * getDictionaryService. Menus, subjects, contents, frontends, their detail rows and user word
 * lists go through DatabaseService. Each method builds an ORMLite query, update or delete on the
 * DAO for one model class, and most catch the exception, print it and return null, an empty list,
 * 0, -1 or false. Subjects form a tree: getSubjectChilds and getFavoriteItems set each child's
 * parent, and fillContent links a Content and its FrontEnd, which the favorite and dictionary
 * walks then follow. New dictionary rows take the table's highest id plus one, so each insert
 * reads the last row before creating.
 */
package self.tutorial.english.app.service;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.app.enums.EDictionarySearchMethod;
import self.tutorial.english.app.enums.EDictionaryType;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.enums.ESecondLevelMode;
import self.tutorial.english.app.enums.ESubjectParsingType;
import self.tutorial.english.app.enums.ESubjectType;
import self.tutorial.english.app.interfaces.IDictionaryService;
import self.tutorial.english.app.model.EHModel;
import self.tutorial.english.app.model.dictionary.Abbreviation;
import self.tutorial.english.app.model.dictionary.Definition;
import self.tutorial.english.app.model.dictionary.DictElement;
import self.tutorial.english.app.model.dictionary.DictWord;
import self.tutorial.english.app.model.dictionary.DictWordDetailElement;
import self.tutorial.english.app.model.dictionary.Example;
import self.tutorial.english.app.model.dictionary.Homonym;
import self.tutorial.english.app.model.dictionary.HomonymInner;
import self.tutorial.english.app.model.dictionary.IdiomWord;
import self.tutorial.english.app.model.dictionary.Synonym;
import self.tutorial.english.app.model.dictionary.Translate;
import self.tutorial.english.app.model.dictionary.TranslateVariant;
import self.tutorial.english.app.model.dictionaryjson.WordDetail;
import self.tutorial.english.app.model.general.Confusion;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.Favorite;
import self.tutorial.english.app.model.general.FavoriteItem;
import self.tutorial.english.app.model.general.FrontEnd;
import self.tutorial.english.app.model.general.MenuContent;
import self.tutorial.english.app.model.general.Payment;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.model.general.frontend.Dictionary;
import self.tutorial.english.app.model.general.frontend.DictionaryInspection;
import self.tutorial.english.app.model.general.frontend.EngRus;
import self.tutorial.english.app.model.general.frontend.Subtitle;
import self.tutorial.english.app.model.general.primitive.ConstructorDetail;
import self.tutorial.english.app.model.general.primitive.EngRusDetail;
import self.tutorial.english.app.model.general.primitive.MinidialogDetailItem;
import self.tutorial.english.app.model.general.primitive.MinidialogDetailTitle;
import self.tutorial.english.app.model.general.primitive.SentencePatternDetailItem;
import self.tutorial.english.app.model.general.primitive.SentencePatternDetailTitle;
import self.tutorial.english.app.model.general.primitive.SubtitleDetail;
import self.tutorial.english.app.model.general.primitive.Word;
import self.tutorial.english.app.model.menu.MainMenuItem;
import self.tutorial.english.app.model.menu.ShopMenuItem;

public class ContentService {

    /**
     * Holds the single shared instance; it stays null until the first call to get.
     */
    private static ContentService instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards; the class
     * has no other fields, so callers share behavior but no state.
     */
    public static ContentService get() {
        if (instance == null)
            instance = new ContentService();
        return instance;
    }

    /**
     * Looks up the WordDetail row whose w column equals the given text, in the database that type
     * selects. Single quotes in the text are doubled before the comparison, so "don't" is compared
     * as "don''t". Returns null both when no row matches and when the query throws an
     * SQLException, so callers cannot tell the two apart.
     */
    public WordDetail getWordDetailJson(EDictionaryType type, String wordText) {

        try{
            Dao<WordDetail, Integer> dao = getDictionaryService(type).resolveDao(WordDetail.class);
            QueryBuilder<WordDetail, Integer> qb = dao.queryBuilder();
            return  qb.where().eq("w", wordText.replace("'", "''")).queryForFirst();
        }catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Finds one DictWord by text. The search method decides whether a base entry (word_id null), a
     * form entry (word_id set) or a base entry reached through a form is wanted. Returns null when
     * the text maps to no word class or nothing matches. An exception also returns null, after an
     * error notification dialog is shown.
     */
    public DictWord findWordInDictionary(String searchText,   EDictionarySearchMethod searchMethod) {

        DictWord searchedWord = null;

        try {

            // Only the part before the first slash is searched, so "run/ran" is looked up as
            // "run".
            if (searchText.contains("/")) {
                searchText = searchText.split("/")[0];
            }

             // getWordClass returns null for text it cannot map to a dictionary table, and the
             // search stops here rather than resolving a DAO for a null class.
             if (DictWord.getWordClass(searchText) == null) {
                 return null;
             }

             Dao<DictWord, Integer> dao  = DictionaryService.get().resolveDao(DictWord.getWordClass(searchText));
             QueryBuilder<DictWord, Integer> qb = dao.queryBuilder();

            switch (searchMethod) {

                case WORD_FORM:

                    // Form rows carry a word_id pointing at their base word, so requiring it to be
                    // non-null limits the match to forms.
                    searchedWord = qb.where().eq("text", searchText.replace("'", "''")).and().isNotNull("word_id").queryForFirst();
                    break;

                case WORD_DEFAULT:

                   // Base entries have no word_id, so this matches only the default entry for the
                   // text.
                   searchedWord = qb.where().eq("text",  searchText.replace("'", "''")).and().isNull("word_id").queryForFirst();
                   break;

                case  WORD_FIRSTFORM:

                    // WORD_FIRSTFORM prefers the base entry; only when there is none does it fall
                    // back to a form and follow it to its base word.
                    DictWord wordDefault = qb.where().eq("text", searchText.replace("'", "''")).and().isNull("word_id").queryForFirst();

                    if (wordDefault == null) {
                        DictWord wordNotDefault = qb.where().eq("text", searchText.replace("'", "''")).and().isNotNull("word_id").queryForFirst();
                        if (wordNotDefault != null) {
                            // The form row serves as the DictWordDetailElement here: its word
                            // table and word id lead getWordByDictElement to the base word. The
                            // result can still be null, for example when the dictionary is not
                            // downloaded.
                            searchedWord = getWordByDictElement(wordNotDefault);
                        }
                    } else {
                        searchedWord = wordDefault;
                    }

                    break;
            }

        } catch (Exception  e) {
            e.printStackTrace();
            // Any failure, including one from resolving the DAO, is reported to the user. The
            // method then returns whatever searchedWord held, normally null.
            AlertService.showNotificationDialog(ENDialogType.ERROR,"Не удалось выполнить поиск слова в словаре");
        }

        return searchedWord;
    }

    // поиск дополнительных форм слова в словаре
    public List<DictWord> findWordDuplicatesInDictionary(DictWord word)  {

        // Finds other rows in the word's table whose text is either the word's text lowercased or
        // its value with the first letter uppercased, excluding the word's own id. For text "Run"
        // and value "run" it matches "run" and "Run". The list stays null, not empty, when the
        // query fails, and an error dialog is shown.
        List<DictWord> duplicates = null;

        try {

            Dao<DictWord, Integer> dao = DictionaryService.get().resolveDao(DictWord.getWordClass(word.getText()));
            QueryBuilder<DictWord, Integer> qb = dao.queryBuilder();

            // getValue must be non-empty, since charAt(0) on an empty value throws and ends up in
            // the catch.
            duplicates = qb.where().in("text", word.getText().toLowerCase(), String.valueOf(word.getValue().charAt(0)).toUpperCase() + word.getValue().substring(1)).and().ne("id", word.getId()).query();

        } catch (Exception e) {
            e.printStackTrace();
            AlertService.showNotificationDialog(ENDialogType.ERROR,"Не удалось выполнить поиск дополнительных форм слова в словаре");
        }

        return duplicates;
    }

    // поиск форм слова в словаре
    public List<DictWord> findAllFormsInDictionary(DictWord word)  {

        // Collects the form rows that point at the word (word_id equal to its id and t_name equal
        // to its table index) from every table listed by getTablesIndexes. Never returns null;
        // rows gathered before a failure stay in the list.
        List<DictWord> result = new ArrayList<>();

        try {

            int[] tableIndexes = word.getTablesIndexes();

            // An empty index array, or one holding only index 0, means there are no form tables to
            // search, so the empty list is returned at once.
            if (tableIndexes.length == 0 || (tableIndexes.length == 1 && tableIndexes[0] == 0)) {
                return result;
            }

            // Every DAO is resolved before any query runs, so an index that cannot be resolved
            // fails before any rows are added.
            List<Dao<DictWord, Integer>> daos = new ArrayList<>();

            for (int index : tableIndexes) {
                daos.add(DictionaryService.get().resolveDao(DictWord.getWordClass(index)));
            }

            for (Dao<DictWord, Integer> dao : daos) {
                QueryBuilder<DictWord, Integer> qb = dao.queryBuilder();
                // The t_name filter keeps out forms that belong to a word with the same id in a
                // different base table.
                result.addAll(qb.where().eq("word_id", word.getId()).and().eq("t_name", word.getTableIndex()).query());
            }

        } catch (Exception e) {
            e.printStackTrace();
            AlertService.showNotificationDialog(ENDialogType.ERROR,"Не удалось выполнить поиск форм слова в словаре");
        }

        return result;
    }

    /**
     * Inserts a new word together with one translate variant and returns the new word id, or -1 on
     * any exception. Text containing a space is stored in the idiom database as an IdiomWord;
     * other text goes to the dictionary table that matches the word's table. Both branches give
     * the word and the variant the highest existing id plus one.
     */
    public int insertNewWord(DictWord word, TranslateVariant translateVariant) {

        try {
            // Splitting on a single space decides the branch: "look up" gives two parts and goes
            // to idioms, while "look" gives one part.
            if (word.getValue().split(" ").length > 1) { // идиома

                Dao dao = IdiomService.get().resolveDao(IdiomWord.class);
                Dao<TranslateVariant, Integer> daoTranslateVariant = IdiomService.get().resolveDao(TranslateVariant.class);

                // The first row of the raw DAO is cast to DictElement to read its id. With an
                // empty table, queryForFirst returns null, getId throws, and the method returns -1
                // before anything is written.
                int wordId = ((DictElement) dao.queryBuilder().orderBy("id", false).limit(1).queryForFirst()).getId() + 1;
                word.setId(wordId);
                dao.create(word);

                // The variant is tied to the word by both id and table index, the same pair that
                // the element queries filter on with word_id and t_name.
                translateVariant.setWordId(wordId);
                translateVariant.setWordTable(word.getTableIndex());
                // The variant id is worked out separately from the word id, from the highest id in
                // the variant table.
                translateVariant.setId(daoTranslateVariant.queryBuilder().orderBy("id", false).limit(1).queryForFirst().getId() + 1);

                daoTranslateVariant.create(translateVariant);

            } else { // обычное слово
                Dao<DictWord, Integer> dao = DictionaryService.get().resolveDao(DictWord.getWordClassByTable(word.getTable()));
                Dao<TranslateVariant, Integer> daoTranslateVariant = DictionaryService.get().resolveDao(TranslateVariant.class);

                // Example: if the highest id in the table is 4120, the new word gets 4121 and the
                // variant points at word 4121.
                int wordId = dao.queryBuilder().orderBy("id", false).limit(1).queryForFirst().getId() + 1;
                word.setId(wordId);
                dao.create(word);

                translateVariant.setWordId(wordId);
                translateVariant.setWordTable(word.getTableIndex());
                translateVariant.setId(daoTranslateVariant.queryBuilder().orderBy("id", false).limit(1).queryForFirst().getId() + 1);

                daoTranslateVariant.create(translateVariant);

                // The normal branch returns here. The idiom branch falls through to the final
                // return, which gives the same id that setId assigned.
                return wordId;
            }
        } catch (Exception  e) {
            // The exception is not printed, and a word row created before the failure stays in
            // place.
            return -1;
        }

        return word.getId();
    }

    /**
     * Adds a translation text as a new translate variant under a parent word, creating the parent
     * row first when needed. Returns false on any exception and true otherwise.
     */
    public boolean insertNewTranslateVariant(DictWord parentWord, String searchText, String translationText) {

        try {

            // Idioms go to the idiom database with a fixed word table of 1. Ordinary words use the
            // parent's own table and table index.
            if (parentWord instanceof IdiomWord) { // идиома
                IdiomWord idiomWord = new IdiomWord();
                idiomWord.setText(searchText);
                idiomWord.setWordTable(1);  // заглушка
                Dao<IdiomWord, Integer> daoIdiomWord = IdiomService.get().resolveDao(IdiomWord.class);
                Dao<TranslateVariant, Integer> daoTranslateVariant = IdiomService.get().resolveDao(TranslateVariant.class);

                int parentId = parentWord.getId();

                // A new parent row is created when the parent has no stored id (0 or below) or its
                // text differs from the searched text. For parent id 12 with text "run" and search
                // "run", the existing id 12 is reused and only the variant is added.
                if (parentWord.getId() <= 0 || !parentWord.getText().equals(searchText)) {
                    // In the idiom branch a fresh IdiomWord carries the search text, and
                    // parentWord keeps its old id and text.
                    parentId = daoIdiomWord.queryBuilder().orderBy("id", false).limit(1).queryForFirst().getId() + 1;
                    idiomWord.setId(parentId);
                    daoIdiomWord.create(idiomWord);
                }

                TranslateVariant translateVariant = new TranslateVariant();
                translateVariant.setWordTable(1); // заглушка
                translateVariant.setWordId(parentId);
                translateVariant.setText(translationText);
                // The variant id is the highest id in the variant table plus one, read right
                // before create.
                translateVariant.setId(daoTranslateVariant.queryBuilder().orderBy("id", false).limit(1).queryForFirst().getId() + 1);
                daoTranslateVariant.create(translateVariant);

            } else { // обычное слово
                Dao<DictWord, Integer> dao = DictionaryService.get().resolveDao(DictWord.getWordClassByTable(parentWord.getTable()));
                Dao<TranslateVariant, Integer> daoTranslateVariant = DictionaryService.get().resolveDao(TranslateVariant.class);

                int parentId = parentWord.getId();

                // Same rule as in the idiom branch, but here parentWord itself is changed and
                // saved.
                if (parentWord.getId() <= 0 || !parentWord.getText().equals(searchText)) {
                    parentId = dao.queryBuilder().orderBy("id", false).limit(1).queryForFirst().getId() + 1;
                    // The caller's parentWord object is modified: after a successful call it
                    // carries the new id and the searched text.
                    parentWord.setId(parentId);
                    parentWord.setText(searchText);
                    dao.create(parentWord);
                }

                TranslateVariant translateVariant = new TranslateVariant();
                translateVariant.setWordTable(parentWord.getTableIndex());
                translateVariant.setWordId(parentId);
                translateVariant.setText(translationText);
                translateVariant.setId(daoTranslateVariant.queryBuilder().orderBy("id", false).limit(1).queryForFirst().getId() + 1);
                daoTranslateVariant.create(translateVariant);
            }

        } catch (Exception  e) {
            return false;
        }

        return true;
    }

    /**
     * Returns the first dictionary row whose text equals the phrase exactly. Returns null if the
     * phrase maps to no word class, nothing matches or the query throws.
     */
    public DictWord findPhraseInDictionary(String phrase) {

        try {
            if (DictWord.getWordClass(phrase) == null) {
                return null;
            }

            Dao<DictWord, Integer> dao = getDictionaryService(EDictionaryType.DICTIONARY).resolveDao(DictWord.getWordClass(phrase));
            QueryBuilder<DictWord, Integer> qb = dao.queryBuilder();

            return qb.where().eq("text", phrase.replace("'", "''")).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Searches the dictionary table chosen from the text and, when asked, the idiom table, adding
     * idiom matches after dictionary matches. The result list is never null; a failure returns
     * what was gathered so far.
     */
    public List<DictWord> findPhrasesInDictionary(String searchText, boolean findInIdioms, boolean findPartial) {

        List<DictWord> result = new ArrayList<>();
        List<DictWord> searchResult;

       try {

            // The word class is resolved from the text with every % removed, so the pattern
            // "%take%off%" resolves as "takeoff".
            Dao<DictWord, Integer> dao = getDictionaryService(EDictionaryType.DICTIONARY).resolveDao(DictWord.getWordClass(searchText.replaceAll("%", "")));
            QueryBuilder<DictWord, Integer> qb = dao.queryBuilder();

            // With findPartial the text is used as a LIKE pattern as given, so callers supply the
            // % wildcards.
            if (findPartial) {
                searchResult =  qb.where().like("text", searchText.replace("'", "''")).query();
            } else {

                // For an exact search, a wildcard pattern is turned back into plain words: the
                // last character is dropped, the first % is removed and any remaining % becomes a
                // space. Example: "%take%off%" becomes "%take%off", then "take%off", then "take
                // off". This expects the pattern to end with a %.
                if (searchText.contains("%")) {
                    searchText = searchText.substring(0, searchText.length() - 1);
                    searchText = searchText.replaceFirst("%", "");
                    searchText = searchText.replaceAll("%", " ");
                }
                searchResult =  qb.where().eq("text", searchText.replace("'", "''")).query();
            }

            if (searchResult != null && searchResult.size() > 0) {
                result.addAll(searchResult);
            }

           // The idiom search always uses LIKE on searchText as rewritten above, so after the
           // exact-search rewrite it carries no % wildcards.
           if (findInIdioms) {
               Dao<IdiomWord, Integer> daoIdiomWord = getDictionaryService(EDictionaryType.IDIOMS).resolveDao(IdiomWord.class);
               QueryBuilder<IdiomWord, Integer> qbIdiom = daoIdiomWord.queryBuilder();
               List<IdiomWord> idiomResult =  qbIdiom.where().like("text", searchText.replace("'", "''")).query();

               if (idiomResult != null && idiomResult.size() > 0) {
                   result.addAll(idiomResult);
               }
           }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns idiom rows whose text equals any of the given strings, as a new mutable list, or
     * null if the query throws. The strings are passed unchanged, without quote doubling.
     */
    public List<DictWord> findPhrasesInIdioms(List<String> words) {
        try {

            Dao<IdiomWord, Integer> daoIdiomWord = getDictionaryService(EDictionaryType.IDIOMS).resolveDao(IdiomWord.class);
            QueryBuilder<IdiomWord, Integer> qbIdiom = daoIdiomWord.queryBuilder();
            return new ArrayList<>(qbIdiom.where().in("text", words).query());

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns idiom rows that match phrase as a LIKE pattern, with wildcards supplied by the
     * caller. Returns an empty list when none match and null when the query throws.
     */
    public List<IdiomWord> findPhrasesInIdioms(boolean lazy, String phrase) {
        try {
            List<IdiomWord> result = new ArrayList<>();

            Dao<IdiomWord, Integer> dao = getDictionaryService(EDictionaryType.IDIOMS).resolveDao(IdiomWord.class);
            QueryBuilder<IdiomWord, Integer> qb = dao.queryBuilder();

            List<IdiomWord> searchResult;

            searchResult =  qb.where().like("text", phrase.replace("'", "''")).query();

            if (searchResult != null && searchResult.size() > 0) {
                result.addAll(searchResult);
            }

            return result;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Resolves a detail element to its word: the element's word table selects the DictWord class
     * and its word id selects the row. Returns null when the dictionary is not downloaded, nothing
     * matches or the lookup throws.
     */
    public DictWord getWordByDictElement(DictWordDetailElement element) {

        DictWord dictWord = null;

        try {

            if (!DownloadService.isDictionaryDownloaded()) {
                return null;
            }

            Dao<DictWord, Integer> daoWord = DictionaryService.get().resolveDao(DictWord.getWordClass(element.getWordTable()));
            QueryBuilder<DictWord, Integer> qb = daoWord.queryBuilder();
            // The id is compared as a string built from the element's word id.
            dictWord = qb.where().eq("id", String.valueOf(element.getWordId())).queryForFirst();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dictWord;
    }

    /**
     * DICTIONARY selects DictionaryService; every other EDictionaryType value selects
     * IdiomService.
     */
    public IDictionaryService getDictionaryService(EDictionaryType type) {
        return type == EDictionaryType.DICTIONARY ? DictionaryService.get() : IdiomService.get();
    }

    /**
     * Runs the same query with no limit; -1 is the value the overload treats as unlimited.
     */
    public List getDictElements(DictWord word, Class<? extends DictWordDetailElement> clazz) {
        return getDictElements(word, clazz, -1);
    }

    /**
     * Loads elements of the given class that belong to the word through word_id and t_name, from
     * the database that matches the word's type. A limit of -1 or below adds no LIMIT, and a limit
     * of 1 returns at most one element. Returns null when the dictionary is not downloaded or the
     * query fails.
     */
    public List getDictElements(DictWord word, Class<? extends DictWordDetailElement> clazz, long limit) {

        List searchedElements = null;

        try {

            if (!DownloadService.isDictionaryDownloaded()) {
                return null;
            }

            Dao daoElements= getDictionaryService(word.getType()).resolveDao(clazz);
            QueryBuilder qb = daoElements.queryBuilder();
            qb.where().eq("word_id", String.valueOf(word.getId())).and().eq("t_name", word.getTableIndex());
            if (limit > -1) qb.limit(limit);
            searchedElements = qb.query();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return searchedElements;
    }

    /**
     * Loads the inner homonyms whose definition_id equals the definition's id. Like the other
     * lookups that follow, it returns null both when the dictionary is not downloaded and when the
     * query fails, so callers must check for null. The download check also applies when type is
     * not DICTIONARY.
     */
    public List getInnerHomonyms(EDictionaryType type, Definition definition) {

        List searchedElements = null;

        try {

            if (!DownloadService.isDictionaryDownloaded())
                return null;

             Dao<HomonymInner, Integer> daoElements = (Dao<HomonymInner, Integer>) getDictionaryService(type).resolveDao(HomonymInner.class);
            QueryBuilder<HomonymInner, Integer> qb = daoElements.queryBuilder();
            qb.where().eq("definition_id", String.valueOf(definition.getId()));

            searchedElements = qb.query();
        } catch (Exception  e) {
            e.printStackTrace();
        }

        return searchedElements;
    }

    /**
     * Loads the definitions that belong to a homonym through homonym_id.
     */
    public List getDefinitions(EDictionaryType type, Homonym homonym) {

        List searchedElements = null;

        try {

            if (!DownloadService.isDictionaryDownloaded())
                return null;

            Dao<Definition, Integer> daoElements = (Dao<Definition, Integer>) getDictionaryService(type).resolveDao(Definition.class);
            QueryBuilder<Definition, Integer> qb = daoElements.queryBuilder();
            qb.where().eq("homonym_id", String.valueOf(homonym.getId()));

            searchedElements = qb.query();

        } catch (Exception appE) {
            appE.printStackTrace();
        }

        return searchedElements;
    }

    /**
     * Loads the synonyms of a translate variant through translation_variant_id.
     */
    public List getSynonyms(EDictionaryType type, TranslateVariant v) {

        List searchedElements = null;

        try {

            if (!DownloadService.isDictionaryDownloaded())
                return null;

            Dao<Synonym, Integer> daoElements = (Dao<Synonym, Integer>) getDictionaryService(type).resolveDao(Synonym.class);
            QueryBuilder<Synonym, Integer> qb = daoElements.queryBuilder();
            qb.where().eq("translation_variant_id", String.valueOf(v.getId()));

            searchedElements = qb.query();

        } catch (Exception appE) {
            appE.printStackTrace();
        }

        return searchedElements;
    }

    /**
     * Loads the translates tied to a definition through definition_id.
     */
    public List getTranslates(EDictionaryType type, Definition definition) {

        List searchedElements = null;

        try {

            if (!DownloadService.isDictionaryDownloaded())
                return null;

            Dao<Translate, Integer> daoElements = (Dao<Translate, Integer>) getDictionaryService(type).resolveDao(Translate.class);
            QueryBuilder<Translate, Integer> qb = daoElements.queryBuilder();
            qb.where().eq("definition_id", String.valueOf(definition.getId()));

            searchedElements = qb.query();

        } catch (Exception appE) {
            appE.printStackTrace();
        }

        return searchedElements;
    }

    /**
     * Reads the same Translate table as the overload above, but matches inner_homonym_id against
     * the inner homonym's id instead of definition_id.
     */
    public List getTranslates(EDictionaryType type, HomonymInner homonymInner) {

        List searchedElements = null;

        try {

            if (!DownloadService.isDictionaryDownloaded())
                return null;

            Dao<Translate, Integer> daoElements = (Dao<Translate, Integer>) getDictionaryService(type).resolveDao(Translate.class);
            QueryBuilder<Translate, Integer> qb = daoElements.queryBuilder();
            qb.where().eq("inner_homonym_id", String.valueOf(homonymInner.getId()));

            searchedElements = qb.query();

        } catch (Exception appE) {
            appE.printStackTrace();
        }

        return searchedElements;
    }

    /**
     * Loads the variants of a translate through translation_id.
     */
    public List getTranslateVariants(EDictionaryType type, Translate translate) {

        List searchedElements = null;

        try {

            if (!DownloadService.isDictionaryDownloaded())
                return null;

            Dao<TranslateVariant, Integer> daoElements = (Dao<TranslateVariant, Integer>)  getDictionaryService(type).resolveDao(TranslateVariant.class);
            QueryBuilder<TranslateVariant, Integer> qb = daoElements.queryBuilder();
            qb.where().eq("translation_id", String.valueOf(translate.getId()));

            searchedElements = qb.query();

        } catch (Exception appE) {
            appE.printStackTrace();
        }

        return searchedElements;
    }

    /**
     * Loads the examples of a translate, also through translation_id but from the Example table.
     */
    public List getExamples(EDictionaryType type, Translate translate) {

        List searchedElements = null;

        try {

            if (!DownloadService.isDictionaryDownloaded())
                return null;

            Dao<Example, Integer> daoElements = (Dao<Example, Integer>)  getDictionaryService(type).resolveDao(Example.class);
            QueryBuilder<Example, Integer> qb = daoElements.queryBuilder();
            qb.where().eq("translation_id", String.valueOf(translate.getId()));

            searchedElements = qb.query();

        } catch (Exception appE) {
            appE.printStackTrace();
        }

        return searchedElements;
    }

    /**
     * Returns the first Abbreviation whose a column equals the definition's type value. Returns
     * null when none matches, the dictionary is not downloaded or the query fails.
     */
    public Abbreviation getAbbreviation(EDictionaryType type, Definition definition) {

        Abbreviation searchedElement = null;

        try {

            if (!DownloadService.isDictionaryDownloaded())
                return null;

            Dao<Abbreviation, Integer> daoElements = (Dao<Abbreviation, Integer>)  getDictionaryService(type).resolveDao(Abbreviation.class);
            QueryBuilder<Abbreviation, Integer> qb = daoElements.queryBuilder();
            qb.where().eq("a", definition.getType());

            searchedElement = qb.queryForFirst();

        } catch (Exception appE) {
            appE.printStackTrace();
        }

        return searchedElement;
    }

    /**
     * Returns the first DictionaryInspection row with ud set to true, or null if none exists or
     * the query fails.
     */
    public DictionaryInspection getMyDictionary() {

        DictionaryInspection dictionaryInspection = null;

        try {

            Dao<DictionaryInspection, Integer> dao = DatabaseService.get().resolveDao(DictionaryInspection.class);
            QueryBuilder<DictionaryInspection, Integer> qb = dao.queryBuilder();
            dictionaryInspection = qb.where().eq("ud", true).queryForFirst();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dictionaryInspection;
    }

    /**
     * Finds the Content whose id equals getDescDictionaryId of the subject's content. The subject
     * must already have its content filled; otherwise the call throws and null is returned.
     */
    public Content getDictionaryBySource(Subject subject) {

        Content dictionarySubject = null;

        try {

            Dao<Content, Integer> dao = DatabaseService.get().resolveDao(Content.class);
            QueryBuilder<Content, Integer> qb = dao.queryBuilder();
            dictionarySubject = qb.where().eq("id", subject.getContent().getDescDictionaryId()).queryForFirst();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dictionarySubject;
    }

    /**
     * Finds the first Content whose src column equals the dictionary's parent id, or null when
     * none matches.
     */
    public Content getSourceByDictionary(Dictionary dictionary) {

        Content src = null;

        try {

            Dao<Content, Integer> dao = DatabaseService.get().resolveDao(Content.class);
            QueryBuilder<Content, Integer> qb = dao.queryBuilder();
            src = qb.where().eq("src", dictionary.getParentId()).queryForFirst();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return src;
    }

    /**
     * Returns the highest id in the table mapped to the class, read as the first row ordered by id
     * descending. Returns 0 both for an empty table, where queryForFirst gives null and getId
     * throws, and on any other failure. A caller adding 1 therefore gets 1 for an empty table.
     */
    public int getLastId(Class clazz) {

        try {

            Dao<EHModel, Integer> dao = DatabaseService.get().resolveDao(clazz);
            QueryBuilder<EHModel, Integer> qb = dao.queryBuilder();
            return  qb.orderBy("id", false).limit(1).queryForFirst().getId();

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Deletes every Word whose pn equals the dictionary's id.
     */
    public void clearMyDictionary(Dictionary dictionary) {

        try {

            Dao<Word, Integer> dao = DatabaseService.get().resolveDao(Word.class);
            DeleteBuilder<Word, Integer> db = dao.deleteBuilder();
            db.where().eq("pn", dictionary.getId());
            db.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the dictionary's words that have checkedDefault set; unchecked words stay.
     */
    public void clearMyDictionaryOnlySelected(Dictionary dictionary) {

        try {

            Dao<Word, Integer> dao = DatabaseService.get().resolveDao(Word.class);
            DeleteBuilder<Word, Integer> db = dao.deleteBuilder();
            db.where().eq("pn", dictionary.getId()).and().eq("checkedDefault", true);
            db.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a subtitle subject: first its SubtitleDetail rows by pn, then the subject, its
     * content and the frontend row. The cast requires the content's frontend to be a Subtitle. Any
     * other frontend throws ClassCastException, which this catch does not handle.
     */
    public void deleteSubtitle(Subject subject) {

        try {

            Subtitle subtitle = (Subtitle) subject.getContent().getFrontend();

            Dao<SubtitleDetail, Integer> dao = DatabaseService.get().resolveDao(SubtitleDetail.class);
            DeleteBuilder<SubtitleDetail, Integer> db = dao.deleteBuilder();
            db.where().eq("pn", subtitle.getId());
            db.delete();

            DatabaseService.get().resolveDao(Subject.class).delete(subject);
            DatabaseService.get().resolveDao(Content.class).delete(subject.getContent());
            // Each delete runs on its own, so an SQLException part way through stops the sequence
            // with the earlier rows already removed. The deletes use the in-memory objects, so the
            // order needs no reload.
            DatabaseService.get().resolveDao(Subtitle.class).delete(subject.getContent().getFrontend());

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same sequence as deleteSubtitle for EngRus content: EngRusDetail rows by pn,
     * then the subject, the content and the EngRus row. A frontend that is not an EngRus throws
     * ClassCastException out of the method.
     */
    public void deleteEngRus(Subject subject) {

        try {

            EngRus engRus = (EngRus) subject.getContent().getFrontend();

            Dao<EngRusDetail, Integer> dao = DatabaseService.get().resolveDao(EngRusDetail.class);
            DeleteBuilder<EngRusDetail, Integer> db = dao.deleteBuilder();
            db.where().eq("pn", engRus.getId());
            db.delete();

            DatabaseService.get().resolveDao(Subject.class).delete(subject);
            DatabaseService.get().resolveDao(Content.class).delete(subject.getContent());
            DatabaseService.get().resolveDao(EngRus.class).delete(subject.getContent().getFrontend());

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns top-level visible main-menu items, where at is 1 or 3, pn is 0 and vs is true,
     * sorted by wt ascending. Returns null when the query fails.
     */
    public List<MainMenuItem> getMainMenu() {

        try {
            Dao<MainMenuItem, Integer> dao = DatabaseService.get().resolveDao(MainMenuItem.class);
            QueryBuilder<MainMenuItem, Integer> qb = dao.queryBuilder();

            Where<MainMenuItem, Integer> where = qb.where();
            qb.orderBy("wt", true);

            // where.and(a, b) joins the two clauses built in its arguments, giving (at = 1 OR at =
            // 3) AND (pn = 0 AND vs = true). The chained eq/or/eq counts as one clause.
            return where.and(  where.eq("at", 1).or().eq("at", 3),  where.eq("pn", 0).and().eq("vs", true)).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns every Subject with loaded set to true, or null if the query fails.
     */
    public List<Subject> getLoadedSubjects() {

        try {
            Dao<Subject, Integer> dao = DatabaseService.get().resolveDao(Subject.class);
            QueryBuilder<Subject, Integer> qb = dao.queryBuilder();

            Where<Subject, Integer> where = qb.where();

         return where.eq("loaded", true).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns visible shop items with at equal to 2 or 3, sorted by paid and then by wt, both
     * ascending. Items with at equal to 3 can appear both here and in getMainMenu when the other
     * conditions hold.
     */
    public List<ShopMenuItem> getShopMenu() {

        try {

            Dao<ShopMenuItem, Integer> dao = DatabaseService.get().resolveDao(ShopMenuItem.class);
            QueryBuilder<ShopMenuItem, Integer> qb = dao.queryBuilder();
            qb.orderBy("paid", true).orderBy("wt", true);

            Where<ShopMenuItem, Integer> where = qb.where();
            return where.and(  where.eq("at", 2).or().eq("at", 3),  where.eq("vs", true)).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the subjects with a non-null lg or img column, or null on failure.
     */
    public List<Subject> getSubjectWithImage() {
        try {

            Dao<Subject, Integer> dao = DatabaseService.get().resolveDao(Subject.class);
            QueryBuilder<Subject, Integer> qb = dao.queryBuilder();
            return qb.where().isNotNull("lg").or().isNotNull("img").query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns a subject's visible children (pn equal to its id, vs true) in wt order. Each child
     * gets the given object as its parent, so code that walks upward through getParent, such as
     * addToFavorites, can follow the link.
     */
    public List<Subject> getSubjectChilds(Subject subject) {

        try {
            Dao<Subject, Integer> dao = DatabaseService.get().resolveDao(Subject.class);
            QueryBuilder<Subject, Integer> qb = dao.queryBuilder().orderBy("wt", true);
            Where<Subject, Integer> where = qb.where();
            List<Subject> childs = where.eq("pn", subject.getId()).and().eq("vs", true).query();

            for (Subject s : childs) {
                s.setParent(subject);
            }

            return childs;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns favorite, visible FavoriteItem rows ordered by favoriteOrder and then wt. Only items
     * whose parent is missing or not itself favorite are kept, so a favorite child of a favorite
     * folder is left out here and reached through its parent. The list is typed as Subject.
     */
    public List<Subject> getFavoriteItems() {

        try {
            Dao<FavoriteItem, Integer> dao = DatabaseService.get().resolveDao(FavoriteItem.class);
            QueryBuilder<FavoriteItem, Integer> qb = dao.queryBuilder().orderBy("favoriteOrder", true).orderBy("wt", true);
            Where<FavoriteItem, Integer> where = qb.where();
            List<FavoriteItem> items = where.eq("favorite", true).and().eq("vs", true).query();
            List<Subject> subjects = new ArrayList<>();

            for (FavoriteItem item : items) {
                // The second test repeats the null check inside the or; it reads as "no parent, or
                // a parent that is not favorite".
                if (item.getParent() == null || item.getParent() != null && !item.getParent().isFavorite()) {
                    subjects.add(item);
                }
            }

            return subjects;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return  null;
    }

    /**
     * Returns the visible rows under one parent for the favorites view. Each item first gets
     * parentSubject as its parent, so, if getParent returns what setParent stored, the else branch
     * turns on whether parentSubject is favorite. Under a favorite FOLDER only favorite items are
     * kept. Under a CONTAINER, or under a parent that is not favorite, every item is kept.
     */
    public List<Subject> getFavoriteItems(Subject parentSubject) {

        try {
            Dao<FavoriteItem, Integer> dao = DatabaseService.get().resolveDao(FavoriteItem.class);
            QueryBuilder<FavoriteItem, Integer> qb = dao.queryBuilder().orderBy("favoriteOrder", true).orderBy("wt", true);

            Where<FavoriteItem, Integer> where = qb.where();
            List<FavoriteItem> items = where.eq("vs", true).and().eq("pn", parentSubject.getId()).query();
            List<Subject> subjects = new ArrayList<>();

            for (FavoriteItem item : items) {
                item.setParent(parentSubject);
                if (item.isFavorite() || parentSubject.getType() == ESubjectType.CONTAINER) {
                    subjects.add(item);
                } else if (item.getParent() == null || item.getParent() != null && !item.getParent().isFavorite()) {
                    subjects.add(item);
                }
            }

            return subjects;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads the Subject whose ptp equals the favorite parsing type and fills its content before
     * returning it. When no row matches, fillContent receives null and its own catch absorbs the
     * error, so null is returned.
     */
    public Favorite getFavoriteSubject() {

        try {
            Dao<Favorite, Integer> dao = DatabaseService.get().resolveDao(Favorite.class);
            QueryBuilder<Favorite, Integer> qb = dao.queryBuilder();

            Where<Favorite, Integer> where = qb.where();
            Favorite favorite = where.eq("ptp", ESubjectParsingType.FAVORITE).queryForFirst();

            fillContent(favorite);

            return favorite;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    // получаем контент
    public void fillContent(Subject subject) {

        // Attaches content to a subject according to its type. A FOLDER gets a MenuContent built
        // from the subject. A FRONTEND gets the newest Content row whose pn is the subject id,
        // together with that content's frontend, linked both ways. Other types leave the subject
        // unchanged. A missing content row or frontend makes the next call throw before any setter
        // runs, so the subject is left as it was.
        Content content = null;

        try {

            switch (subject.getType()) {

                case ESubjectType.FOLDER:
                    MenuContent menuContent = MenuContent.create(subject);
                    subject.setContent(menuContent);
                    break;

                case ESubjectType.FRONTEND:

                    Dao<Content, Integer> dao = DatabaseService.get().resolveDao(Content.class);
                    // Ordering by id descending makes queryForFirst return the most recently added
                    // content for the subject when several exist.
                    QueryBuilder<Content, Integer> qb = dao.queryBuilder().orderBy("id", false);
                    Where<Content, Integer> where = qb.where();
                    content = where.eq("pn", subject.getId()).queryForFirst();

                    FrontEnd frontend = getFrontend(content);
                    // The links run both ways so a frontend can reach its content and the content
                    // its subject. getWords relies on this through
                    // dictionary.getParent().getSubject().getParent().
                    frontend.setParent(content);
                    content.setSubject(subject);
                    content.setFrontend(frontend);

                    subject.setContent(content);

                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the frontend row for a content: DatabaseService maps the content's type string to a
     * model class, and the first row of that class with pn equal to the content id is returned.
     * The highest id comes first, and wt only breaks ties. Returns null when nothing matches or
     * any step throws.
     */
    public FrontEnd getFrontend(Content c) {

        try {
            Class frontendClass = DatabaseService.get().resolveClassModel(c.getType());

            Dao dao = DatabaseService.get().resolveDao(frontendClass);
            QueryBuilder qb = dao.queryBuilder().orderBy("id", false).orderBy("wt", true);
            Where<FrontEnd, Integer> where = qb.where();
            FrontEnd frontEnd = (FrontEnd) where.eq("pn", c.getId()).queryForFirst();

            return frontEnd;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public FrontEnd getFrontend(int id) {

        try {

            // The id is a content id (HelpActivity's "id" extra, see AlertService.showHelpDialog).
            Dao<Content, Integer> dao = DatabaseService.get().resolveDao(Content.class);
            Content content = dao.queryForId(id);

            // Returns null when no Content has this id; otherwise it returns whatever frontend the
            // loaded Content object holds, with no separate frontend query here.
            return content == null ? null : content.getFrontend();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Walks the subject tree depth-first through getChilds and adds every FRONTEND child whose
     * content type is "dictionaries" or "dictionaries_inspection". FOLDER and CONTAINER children
     * are searched recursively, and other subjects are skipped. FRONTEND children must already
     * have their content, or getType on it throws.
     */
    private void fillAllDictionaries(Subject subject, List<Subject> result) {
        for (Subject s : subject.getChilds()) {
            if (s.getType() == ESubjectType.FRONTEND && (s.getContent().getType().equals("dictionaries") || s.getContent().getType().equals("dictionaries_inspection"))) {
                result.add(s);
            } else if (s.getType() == ESubjectType.FOLDER || s.getType() == ESubjectType.CONTAINER) {
                fillAllDictionaries(s, result);
            }
        }
    }

    /**
     * Loads a subject by id. When its custom type is the favorite parsing type, the stored row is
     * replaced by getFavoriteSubject, which also fills its content. Other subjects are not passed
     * through fillContent. Returns null when the subject is missing or the query fails.
     */
    public Subject getSubject(int id) {

        try {

            Dao<Subject, Integer> dao = DatabaseService.get().resolveDao(Subject.class);
            Subject subject = dao.queryForId(id);

            if (subject == null)
                return null;

            return (subject.getCustomType() != 0 && subject.getCustomType() == ESubjectParsingType.FAVORITE) ? getFavoriteSubject() : subject;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the Content with the given id, or null when none exists or the query fails.
     */
    public Content getContent(int id) {

        try {

            Dao<Content, Integer> dao = DatabaseService.get().resolveDao(Content.class);
            Content content = dao.queryForId(id);

            if (content == null)
                return null;

            return content;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Finds confusions whose nm contains the search text with a space before it or after it. For
     * "make" the patterns are "% make%" and "%make %", so "to make up" matches while "makeshift"
     * alone does not. Returns an empty list on failure.
     */
    public List<Confusion> getConfusions(String searchText) {

        try {

            Dao<Confusion, Integer> dao = DatabaseService.get().resolveDao(Confusion.class);
            QueryBuilder<Confusion, Integer> qb = dao.queryBuilder();
            return qb.where().like("nm", "% " + searchText.replace("'", "''") + "%").or().like("nm", "%" + searchText.replace("'", "''") + " %").query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return  new ArrayList<>();
    }

    /**
     * Counts visible checked children with pn equal to the parent id: for a FOLDER it counts
     * Subject rows, and for a CONTAINER it counts Content rows. FRONTEND and any other type give
     * 0, and so does a failed query.
     */
    public int getCheckedChildCount(Subject parent) {

        try {

            switch(parent.getType()) {
                case ESubjectType.FOLDER:

                    Dao<Subject, Integer> dao = DatabaseService.get().resolveDao(Subject.class);
                    QueryBuilder<Subject, Integer> qb = dao.queryBuilder();
                    // countOf returns a long, which is narrowed to int.
                    return (int) qb.where().eq("pn", parent.getId()).and().eq("checked", true).and().eq("vs", true).countOf();

                case ESubjectType.CONTAINER:

                    Dao<Content, Integer> dao1 = DatabaseService.get().resolveDao(Content.class);
                    QueryBuilder<Content, Integer> qb1 = dao1.queryBuilder();

                    return (int) qb1.where().eq("pn", parent.getId()).and().eq("checked", true).and().eq("vs", true).countOf();

                case ESubjectType.FRONTEND:

                    break;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Counts unchecked children the same way, except that vs is not filtered, so hidden children
     * are counted too.
     */
    public int getUncheckedChildCount(Subject parent) {

        try {

            switch(parent.getType()) {
                case ESubjectType.FOLDER:

                    Dao<Subject, Integer> dao = DatabaseService.get().resolveDao(Subject.class);
                    QueryBuilder<Subject, Integer> qb = dao.queryBuilder();
                    return (int) qb.where().eq("pn", parent.getId()).and().eq("checked", false).countOf();

                case ESubjectType.CONTAINER:

                    Dao<Content, Integer> dao1 = DatabaseService.get().resolveDao(Content.class);
                    QueryBuilder<Content, Integer> qb1 = dao1.queryBuilder();

                    return (int) qb1.where().eq("pn", parent.getId()).and().eq("checked", false).countOf();

                case ESubjectType.FRONTEND:

                    break;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns the constructor details whose pn is the frontend's id, in wt order, or an empty list
     * on failure.
     */
    public List<ConstructorDetail> getConstructorDetails(FrontEnd parent) {

        try {

            Dao<ConstructorDetail, Integer> dao = DatabaseService.get().resolveDao(ConstructorDetail.class);
            QueryBuilder<ConstructorDetail, Integer> qb = dao.queryBuilder().orderBy("wt", true);
            return qb.where().eq("pn", parent.getId()).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Returns the subtitle lines of a frontend, matched by pn and in wt order, or an empty list on
     * failure.
     */
    public List<SubtitleDetail> getSubtitleDetails(FrontEnd parent) {

        try {

            Dao<SubtitleDetail, Integer> dao = DatabaseService.get().resolveDao(SubtitleDetail.class);
            QueryBuilder<SubtitleDetail, Integer> qb = dao.queryBuilder().orderBy("wt", true);
            return qb.where().eq("pn", parent.getId()).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Sentence-pattern titles are the rows with hd true under the frontend, returned in id order.
     */
    public List<SentencePatternDetailTitle> getSentencePatternTitles(FrontEnd parent) {

        try {

            Dao<SentencePatternDetailTitle, Integer> dao = DatabaseService.get().resolveDao(SentencePatternDetailTitle.class);
            QueryBuilder<SentencePatternDetailTitle, Integer> qb = dao.queryBuilder().orderBy("id", true);
            return qb.where().eq("pn", parent.getId()).and().eq("hd", true).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Loads the items for one title: rows with hd false that share the title's parent id (pn) and
     * its number (nb). For a title with parent 7 and number 3, this returns rows where pn = 7, hd
     * = false and nb = 3, in id order.
     */
    public List<SentencePatternDetailItem> getSentencePatternItems(SentencePatternDetailTitle parent) {

        try {

            Dao<SentencePatternDetailItem, Integer> dao = DatabaseService.get().resolveDao(SentencePatternDetailItem.class);
            QueryBuilder<SentencePatternDetailItem, Integer> qb = dao.queryBuilder().orderBy("id", true);
            return qb.where().eq("pn", parent.getParentId()).and().eq("hd", false).and().eq("nb", parent.getNumber()).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Returns the EngRus detail rows for a frontend, in id order.
     */
    public List<EngRusDetail> getEngRusDetails(FrontEnd parent) {

        try {

            Dao<EngRusDetail, Integer> dao = DatabaseService.get().resolveDao(EngRusDetail.class);
            QueryBuilder<EngRusDetail, Integer> qb = dao.queryBuilder().orderBy("id", true);
            return qb.where().eq("pn", parent.getId()).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Minidialog titles are the rows with hd true under the frontend, returned in id order.
     */
    public List<MinidialogDetailTitle> getMinidialogTitles(FrontEnd parent) {

        try {

            Dao<MinidialogDetailTitle, Integer> dao = DatabaseService.get().resolveDao(MinidialogDetailTitle.class);
            QueryBuilder<MinidialogDetailTitle, Integer> qb = dao.queryBuilder().orderBy("id", true);
            return qb.where().eq("pn", parent.getId()).and().eq("hd", true).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Loads the items of one minidialog title, matched by pn, hd false and the title's nb, as for
     * sentence patterns.
     */
    public List<MinidialogDetailItem> getMinidialogItems(MinidialogDetailTitle parent) {

        try {

            Dao<MinidialogDetailItem, Integer> dao = DatabaseService.get().resolveDao(MinidialogDetailItem.class);
            QueryBuilder<MinidialogDetailItem, Integer> qb = dao.queryBuilder().orderBy("id", true);
            return qb.where().eq("pn", parent.getParentId()).and().eq("hd", false).and().eq("nb", parent.getNumber()).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Loads every minidialog item under a frontend regardless of nb, in id order.
     */
    public List<MinidialogDetailItem> getMinidialogItems(FrontEnd parent) {

        try {

            Dao<MinidialogDetailItem, Integer> dao = DatabaseService.get().resolveDao(MinidialogDetailItem.class);
            QueryBuilder<MinidialogDetailItem, Integer> qb = dao.queryBuilder().orderBy("id", true);
            return qb.where().eq("pn", parent.getId()).and().eq("hd", false).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Returns the first Word in the dictionary (by pn) whose nm equals the name, with single
     * quotes doubled. Returns null if none matches or the query fails.
     */
    public Word getWord(Dictionary dictionary, String name) {

        try {

            Dao<Word, Integer> dao = DatabaseService.get().resolveDao(Word.class);
            QueryBuilder<Word, Integer> qb = dao.queryBuilder();
            return qb.where().eq("pn", dictionary.getId()).and().eq("nm", name.replace("'", "''")).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Works like getWord(dictionary, name) but also requires rs to contain the translation
     * anywhere, through "%translation%". A translation that contains % or _ acts as a LIKE
     * wildcard.
     */
    public Word getWord(Dictionary dictionary, String name, String translation) {

        try {

            Dao<Word, Integer> dao = DatabaseService.get().resolveDao(Word.class);
            QueryBuilder<Word, Integer> qb = dao.queryBuilder();
            return qb.where().eq("pn", dictionary.getId()).and().eq("nm", name.replace("'", "''")).and().like("rs", "%" + translation.replace("'", "''") + "%").queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns words in wt order. A general dictionary gathers the frontend ids of every dictionary
     * that fillAllDictionaries finds under the subject reached as
     * dictionary.getParent().getSubject().getParent(), and matches pn against all of them. Any
     * other dictionary matches only its own id. Returns an empty list on failure.
     */
    public List<Word> getWords(Dictionary dictionary) {

        try {

            Dao<Word, Integer> dao = DatabaseService.get().resolveDao(Word.class);
            QueryBuilder<Word, Integer> qb = dao.queryBuilder().orderBy("wt", true);

            if (dictionary.isGeneral()) {

                List<Subject> list = new ArrayList<>();
                List<Integer> ids = new ArrayList<>();

                // This chain needs the frontend, its content and the content's subject linked as
                // fillContent sets them, and the subject's parent set.
                fillAllDictionaries(dictionary.getParent().getSubject().getParent(), list);

                for (Subject subject : list) {
                    // Each collected subject's content must have its frontend loaded, since that
                    // frontend's id is what pn is matched against.
                    ids.add(subject.getContent().getFrontend().getId());
                }

                return qb.where().in("pn", ids).query();

            } else {
                return qb.where().eq("pn", dictionary.getId()).query();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Works the same as getWords(dictionary) but keeps only the words whose mode equals the given
     * value.
     */
    public List<Word> getWords(Dictionary dictionary, int mode) {

        try {

            Dao<Word, Integer> dao = DatabaseService.get().resolveDao(Word.class);
            QueryBuilder<Word, Integer> qb = dao.queryBuilder().orderBy("wt", true);

            if (dictionary.isGeneral()) {

                List<Subject> list = new ArrayList<>();
                List<Integer> ids = new ArrayList<>();

                fillAllDictionaries(dictionary.getParent().getSubject().getParent(), list);

                for (Subject subject : list) {
                    ids.add(subject.getContent().getFrontend().getId());
                }

                return qb.where().in("pn", ids).and().eq("mode", mode).query();

            } else {
                return qb.where().eq("pn", dictionary.getId()).and().eq("mode", mode).query();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }


    /**
     * Moves words from one mode value to another. For a general dictionary, each word returned by
     * getWords(fromMode) is updated by id in its own statement with a fresh UpdateBuilder, so a
     * failure skips only that word. Otherwise a single statement updates every word with pn equal
     * to the dictionary id. Both forms also require the current mode to equal fromMode.
     */
    public void changeWordsMode(DictionaryInspection dictionary, int fromMode, int toMode) {

        if (dictionary.isGeneral()) {

            for (Primitive word : dictionary.getWords(fromMode)) {
                Dao<Word, Integer> dao = DatabaseService.get().resolveDao(Word.class);
                UpdateBuilder<Word, Integer> ub = dao.updateBuilder();
                try {
                    ub.updateColumnValue("mode", toMode).where().eq("id", word.getId()).and().eq("mode", fromMode);
                    ub.update();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        } else {

            Dao<Word, Integer> dao = DatabaseService.get().resolveDao(Word.class);
            UpdateBuilder<Word, Integer> ub = dao.updateBuilder();
            try {
                ub.updateColumnValue("mode", toMode).where().eq("pn", dictionary.getId()).and().eq("mode", fromMode);
                ub.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Clears one checked flag on every Word under the frontend: DEFAULT and ALL both clear
     * checkedDefault, ENG clears checkedEng and RUS clears checkedRus.
     */
    public void uncheckAllWords(FrontEnd parent, ESecondLevelMode mode) {

            Dao<Word, Integer> dao = DatabaseService.get().resolveDao(Word.class);
            UpdateBuilder<Word, Integer> ub = dao.updateBuilder();
            try {

                switch (mode) {
                    case DEFAULT:
                         ub.updateColumnValue("checkedDefault", false);
                        break;

                    case ALL:
                        ub.updateColumnValue("checkedDefault", false);
                        break;

                    case ENG:
                        ub.updateColumnValue("checkedEng", false);
                        break;

                    case RUS:
                        ub.updateColumnValue("checkedRus", false);
                        break;
                }

                // The pn filter is added after the column choice; both go into the same
                // UpdateBuilder before update runs.
                ub.where().eq("pn", parent.getId());
                ub.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }

    }

    /**
     * Clears checkedDefault on every row of the given class whose pn equals the frontend id. Any
     * class with those two columns can be passed.
     */
    public void uncheckAll(FrontEnd parent, Class clazz) {

            Dao dao = DatabaseService.get().resolveDao(clazz);
            UpdateBuilder ub = dao.updateBuilder();
            try {
                ub.updateColumnValue("checkedDefault", false);
                ub.where().eq("pn", parent.getId());
                ub.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }

    }

    /**
     * Clears checkedDefault only on the frontend's words that are in the given mode.
     */
    public void uncheckAllWords(FrontEnd parent, int mode) {

        Dao<Word, Integer> dao = DatabaseService.get().resolveDao(Word.class);
        UpdateBuilder<Word, Integer> ub = dao.updateBuilder();
        try {
            ub. updateColumnValue("checkedDefault", false).where().eq("pn", parent.getId()).and().eq("mode", mode);
            ub.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies a payment whose status is "success", in any letter case. Every Subject with pmt
     * equal to the payment's product gets at set to 1 and paid set to true in one update. Any
     * other status changes nothing.
     */
    public void restorePayment(Payment payment) {

        if (payment.getStatus().equalsIgnoreCase("success")) {

            Dao<Subject, Integer> dao = DatabaseService.get().resolveDao(Subject.class);
            UpdateBuilder<Subject, Integer> ub = dao.updateBuilder();
            try {
                // Both updateColumnValue calls add to the same builder, so a single statement sets
                // both columns.
                ub.updateColumnValue("at", 1);
                ub.updateColumnValue("paid", true).where().eq("pmt", payment.getProduct());
                ub.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the subject favorite and saves it, then marks and saves each ancestor except the
     * topmost one, which has no parent. For a chain root, A, B, subject, this marks B and A but
     * not root; when the subject's parent is the root itself, the loop stops at once. For a FOLDER
     * subject, each child is then added the same way, which repeats the ancestor walk for every
     * child.
     */
    public void addToFavorites(Subject subject) {

        subject.setFavorite(true);
        subject.save();

        Subject parent = subject.getParent();

        while (parent != null) {
            // parent is non-null here, so this stops before marking an ancestor that has no parent
            // of its own.
            if (parent != null && parent.getParent() == null) {
                break;
            }

            parent.setFavorite(true);
            parent.save();

            parent = parent.getParent();

            // Clearing parent when the next ancestor is the topmost ends the loop, so the root is
            // never marked.
            if (parent != null && parent.getParent() == null) {
                parent = null;
            }
        }

        if (subject.getType() == ESubjectType.FOLDER)
            addChildsToFavorites(subject);
    }

    /**
     * Calls addToFavorites on every child that getChilds returns. Together the two methods recurse
     * through the whole FOLDER subtree.
     */
    public void addChildsToFavorites(Subject parentSubject) {
        for (Subject subject : parentSubject.getChilds()) {
            addToFavorites(subject);
        }
    }

    /**
     * Unmarks the subject and, for a FOLDER, every descendant through removeChildsFromFavorites.
     * Ancestors keep their favorite flag even when none of their children stays favorite.
     */
    public void removeFromFavorites(Subject subject) {
        subject.setFavorite(false);
        subject.save();

        if (subject.getType() == ESubjectType.FOLDER)
            removeChildsFromFavorites(subject);
    }

    /**
     * Deletes the Word whose id equals the primitive's id; the match is by id alone.
     */
    public void removeFromDictionary(Dictionary dictionary, Primitive primitive) {

        try {
            Dao<Word, Integer> dao = DatabaseService.get().resolveDao(Word.class);
            DeleteBuilder<Word, Integer> db = dao.deleteBuilder();
            db.where().eq("id", primitive.getId());
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls removeFromFavorites for each child, which recurses through nested folders.
     */
    public void removeChildsFromFavorites(Subject parentSubject) {
        for (Subject subject : parentSubject.getChilds()) {
            removeFromFavorites(subject);
        }
    }

    /**
     * Deletes every row of the given class whose pn equals the frontend id. Returns true on
     * success and false when the delete throws an SQLException.
     */
    public boolean deleteDetails(FrontEnd parent, Class myClass) {

        try {
            Dao dao = DatabaseService.get().resolveDao(myClass);
            DeleteBuilder db = dao.deleteBuilder();
            db.where().eq("pn", parent.getId());
            db.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }


}
