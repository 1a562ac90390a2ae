/*
 * Parses one preset element of a channel into a DMX range, default value, display flags, optional
 * parameter bounds, color, prism type and icon name. Channel builds one Preset for each child of
 * SSLPRESETS and sorts those with a color by hue through compareTo. setColor keeps the HSV form of
 * the color in hsv, which is what the ordering reads.
 */
package lighting.ssl2;

import android.graphics.Color;

import org.jdom2.Element;

import model.Pair;

public class Preset implements Comparable
{
    /**
     * Set only when the element has SSLPRESETCOLOR. Channel uses it to choose which presets go
     * into its sorted color list.
     */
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
    /**
     * Holds the hue, saturation and value of color. It stays all zero for presets without a color,
     * so they sort as hue 0.
     */
    private float hsv[] = new float[3];
    private int color = 0;
    private PrismType prism = PrismType.NO_PRISM;
    private String name;
    private String iconName;

    /**
     * The type, name, DMX start/end/default, show-dimmer and default-preset attributes are
     * required: a missing one makes parseInt or equals throw. The remaining attributes are
     * optional and checked for null first.
     */
    public Preset(Element pr)
    {
        super();
        controlType = EffectSettingsView.fromCode(Integer.parseInt(pr.getAttributeValue("SSLPRESETTYPE")));
        name = pr.getAttributeValue("SSLPRESETNAME");
        setDmxRange(new Pair(Integer.parseInt(pr.getAttributeValue("SSLPRESETDMXSTART")), Integer.parseInt(pr.getAttributeValue("SSLPRESETDMXEND"))));
        setDmxDefault(Integer.parseInt(pr.getAttributeValue("SSLPRESETDMXDEFAULT")));
        setShowDimmer(pr.getAttributeValue("SSLPRESETSHOWDIMMER").equals("1"));
        setDefaultPreset(pr.getAttributeValue("SSLPRESETDEFAULTPRESET").equals("1"));


        if ((pr.getAttributeValue("SSLPRESETSELFROTARY") != null))
            setSelfRotary(pr.getAttributeValue("SSLPRESETSELFROTARY").equals("1"));
        if ((pr.getAttributeValue("SSLPRESETEFFECTTYPE") != null))
            setEffectType(pr.getAttributeValue("SSLPRESETEFFECTTYPE").equals("1"));

        // Bounds may be written as decimals, and intValue truncates toward zero, so "12.9" gives
        // 12 and "-3.7" gives -3. Unparsable text is ignored and the bound stays 0.
        if ((pr.getAttributeValue("SSLPRESETPARAMMIN") != null))
        {
            try
            {
                setParamMin(Double.valueOf(pr.getAttributeValue("SSLPRESETPARAMMIN")).intValue());
            }
            catch(Exception e)
            {}
        }
        if ((pr.getAttributeValue("SSLPRESETPARAMMAX") != null))
        {
            try
            {
                setParamMax(Double.valueOf(pr.getAttributeValue("SSLPRESETPARAMMAX")).intValue());
            }
            catch(NumberFormatException e)
            {}
        }
        if ((pr.getAttributeValue("SSLPRESETCOLOR") != null))
        {
            hasColor = true;
            setColor(Integer.parseInt(pr.getAttributeValue("SSLPRESETCOLOR")));
        }
        if ((pr.getAttributeValue("SSLPRESETPRISMTYPE") != null))
        {
            int type = Integer.parseInt(pr.getAttributeValue("SSLPRESETPRISMTYPE"));
            // The code is an ordinal into PrismType, so 2 gives PRISM_3F. A code past the last
            // constant throws ArrayIndexOutOfBoundsException.
            setPrism(PrismType.values()[type]);
        }
        if ((pr.getAttributeValue("SSLPRESETRANDOM") != null))
            setRandom(pr.getAttributeValue("SSLPRESETRANDOM").equals("1"));
        if ((pr.getAttributeValue("SSLPRESETICON") != null))
            setIconName(pr.getAttributeValue("SSLPRESETICON", ""));
    }

    public int compareByHue(Preset preset)
    {
        int hue1;

        // Compares hue only, so two colors with the same hue but different saturation or
        // brightness order as equal.
        hue1 = Float.valueOf(this.getHsv()[0]).compareTo(preset.getHsv()[0]);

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
        // Provides the ordering for Collections.sort in Channel. The argument must be a Preset, or
        // the cast throws.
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
        // RGBToHSV fills hsv with hue in degrees from 0 to 360 and with saturation and value from
        // 0 to 1. Pure red gives hue 0, green 120 and blue 240.
        Color.RGBToHSV(rgb[0], rgb[1], rgb[2], hsv);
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
        // Keeps only the file name. If there is a backslash, the text after the last one is taken;
        // otherwise the text after the last "/" is taken. So icons\star.png gives "star.png", and
        // a name with neither separator is kept whole.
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
