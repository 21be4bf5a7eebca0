/*
 * Keyboard kinds; only SNACK and VIEW exist, in that ordinal order.
 */
package self.tutorial.english.app.enums;

/*
Тип клавиатуры
 */
public enum  EKeyboardType {
    SNACK,
    VIEW,
}
