/*
 * Placeholder translation variant that can never be swiped. Its text and value are both a fixed
 * message, and the inherited text field is ignored.
 */
package self.tutorial.english.app.model.dictionary;

public final class EmptyTranslateVariant extends TranslateVariant
{

    public EmptyTranslateVariant()
    {
        swiped = false;
    }

    @Override
    public boolean isCanSwiped()
    {
        return false;
    }

    @Override
    public String getValue()
    {
        return getText();
    }

    @Override
    public String getText()
    {
        return "перевод не найден";
    }
}
