package app.core;

public final class CodeFilter implements ItemFilter<ItemRow>
{
    @Override
    public boolean apply(ItemRow code)
    {
        return code.id.equals(1)
                || code.id.equals(8)
                || code.id.equals(16)
                || code.id.equals(26)
                || code.id.equals(19)
                || code.id.equals(50)
                || code.id.equals(51);
    }
}
