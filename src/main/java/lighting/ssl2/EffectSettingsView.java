package lighting.ssl2;

/**
 * Kind of settings view of a preset, as its SSLPRESETTYPE code.
 */
public final class EffectSettingsView
{
    private final int code;

    private EffectSettingsView(int code)
    {
        this.code = code;
    }

    public static EffectSettingsView fromCode(int code)
    {
        return new EffectSettingsView(code);
    }
}
