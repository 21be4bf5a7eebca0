package self.tutorial.english.app.enums;

/*
Диапазоны для разбиения таблицы слов по номерам
 */
public final class EDictTableIndex {
    /**
     * Numbering starts at 1. Each value covers a range of first letters, from A-D up to T-Z.
     */
    public static final int WORD_A_D = 1;
    public static final int WORD_E_G = 2;
    public static final int WORD_H_L = 3;
    public static final int WORD_M_O = 4;
    public static final int WORD_P_S = 5;
    public static final int WORD_T_Z = 6;
}
