package lighting.ssl2;

import android.graphics.Color;

import org.jdom2.Element;

import model.Pair;

/**
 * A named DMX range of a channel with optional color, prism, parameter bounds and icon; natural
 * order is by hue.
 */
public class Preset implements Comparable
{
    private boolean hasColor;
    private boolean defaultPreset = false;
    private boolean showDimmer = false;
    private boolean effectType = false;
    private boolean selfRotary;
    private boolean random = false;
    private int paramMin;
    private int paramMax;
    private int dmxDefault = 0;
    private Pair dmxRange = null;
    private EffectSettingsView controlType;
    private float hsv[] = new float[3];
    private int color = 0;
    private PrismType prism = PrismType.NO_PRISM;
    private String name;
    private String iconName;

    public Preset(Element pr)
    {
        super();
        // Type, name, DMX start/end/default, show-dimmer and default-preset are read
        // unconditionally; the attributes below are optional.
        controlType = EffectSettingsView.fromCode(Integer.parseInt(pr.q("SSLPRESETTYPE")));
        name = pr.q("SSLPRESETNAME");
        setDmxRange(new Pair(Integer.parseInt(pr.q("SSLPRESETDMXSTART")), Integer.parseInt(pr.q("SSLPRESETDMXEND"))));
        setDmxDefault(Integer.parseInt(pr.q("SSLPRESETDMXDEFAULT")));
        setShowDimmer(pr.q("SSLPRESETSHOWDIMMER").equals("1"));
        setDefaultPreset(pr.q("SSLPRESETDEFAULTPRESET").equals("1"));


        if ((pr.q("SSLPRESETSELFROTARY") != null))
            setSelfRotary(pr.q("SSLPRESETSELFROTARY").equals("1"));
        if ((pr.q("SSLPRESETEFFECTTYPE") != null))
            setEffectType(pr.q("SSLPRESETEFFECTTYPE").equals("1"));

        // Bounds may be decimals and are truncated, e.g. "12.7" gives 12; an unparsable value
        // leaves the field at 0.
        if ((pr.q("SSLPRESETPARAMMIN") != null))
        {
            try
            {
                setParamMin(Double.valueOf(pr.q("SSLPRESETPARAMMIN")).intValue());
            }
            catch(Exception e)
            {}
        }
        if ((pr.q("SSLPRESETPARAMMAX") != null))
        {
            try
            {
                setParamMax(Double.valueOf(pr.q("SSLPRESETPARAMMAX")).intValue());
            }
            catch(NumberFormatException e)
            {}
        }
        // Presets without this attribute keep hsv at zero, so they sort as hue 0.
        if ((pr.q("SSLPRESETCOLOR") != null))
        {
            hasColor = true;
            setColor(Integer.parseInt(pr.q("SSLPRESETCOLOR")));
        }
        if ((pr.q("SSLPRESETPRISMTYPE") != null))
        {
            int type = Integer.parseInt(pr.q("SSLPRESETPRISMTYPE"));
            // The value is a PrismType ordinal; anything outside 0 to 13 throws
            // ArrayIndexOutOfBoundsException.
            setPrism(PrismType.values()[type]);
        }
        if ((pr.q("SSLPRESETRANDOM") != null))
            setRandom(pr.q("SSLPRESETRANDOM").equals("1"));
        if ((pr.q("SSLPRESETICON") != null))
            setIconName(pr.r("SSLPRESETICON", ""));
    }

    /**
     * Compares hue (hsv[0], 0 to below 360) only; saturation and value are ignored, so equal hues
     * compare as 0.
     */
    public int compareByHue(Preset preset)
    {
        int hue1;

        hue1 = Float.valueOf((float) this.getHsv()[0]).compareTo(preset.getHsv()[0]);

        return(hue1);
    }

    public float[] getHsv()
    {
        return hsv;
    }

    public boolean hasColor()
    {
        return hasColor;
    }

    @Override
    public int compareTo(Object object)
    {
        return compareByHue((Preset)object);
    }

    public void setDefaultPreset(boolean defaultPreset)
    {
        this.defaultPreset = defaultPreset;
    }

    public void setDmxRange(Pair dmxRange)
    {
        this.dmxRange = dmxRange;
    }

    public void setColor(int color)
    {
        this.color = color;
        int rgb[] = new int[3];
        rgb[0] = Color.red(color);
        rgb[1] = Color.green(color);
        rgb[2] = Color.blue(color);
        Color.RGBToHSV(rgb[2], rgb[1], rgb[0], hsv);
    }

    public void setDmxDefault(int dmxDefault)
    {
        this.dmxDefault = dmxDefault;
    }

    public void setEffectType(boolean type)
    {
        effectType = type;
    }

    public void setIconName(String name)
    {
        iconName = name;
        // Keeps the name after the last "\" or, when there is none, after the last "/", e.g.
        // "icons\gobo.png" gives "gobo.png".
        iconName = iconName.substring( iconName.lastIndexOf(iconName.lastIndexOf("\\")==-1?"/":"\\")+1);
    }

    public void setParamMax(int paramMax)
    {
        this.paramMax = paramMax;
    }

    public void setParamMin(int paramMin)
    {
        this.paramMin = paramMin;
    }

    public void setPrism(PrismType prismType)
    {
        prism = prismType;
    }

    public void setRandom(boolean random)
    {
        this.random = random;
    }

    public void setSelfRotary(boolean bv)
    {
        selfRotary = bv;
    }

    public void setShowDimmer(boolean showDimmer)
    {
        this.showDimmer = showDimmer;
    }

}
