/*
 * Builds one fixture channel from a library XML element. Its attributes go into typed fields or a
 * generic map, its beam indexes are collected, and its presets are parsed into Preset objects.
 * FixtureLibrary.readFromXml creates one Channel for each channel element of a mode and passes
 * that element's position in the mode as the address. Presets that carry a color are also kept in
 * a second list, sorted by hue.
 */
package lighting.ssl2;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Element;

public class Channel
{
    private ChannelType type;
    private ArrayList beamIndexes;
    private ArrayList colorPresets;
    private ArrayList presets;
    private HashMap attributes = new HashMap();
    private int address;
    private String name;
    private boolean lsbFlag;
    private boolean msbFlag;
    private boolean fullBright = false;

    /**
     * Each attribute is checked against the known names in order. Unrecognised ones, and the color
     * maximum, are stored as raw strings in the attributes map so getAttribute can return them
     * later.
     */
    public Channel(Element ch, int hType)
    {
        super();
        final List atList = ch.getAttributes();
        for( Iterator atI = atList.iterator(); atI.hasNext(); )
        {
            Attribute at = (Attribute) atI.next();
            if (at.getName().equals("SSLCHANNELTYPE"))
            {
                // An unlisted code yields SSL_CH_UNDEF rather than failing, while a non-numeric
                // value makes parseInt throw NumberFormatException.
                type = ChannelType.fromCode(Integer.parseInt(at.getValue()));
            }
            else if (at.getName().equals("SSLCHANNELNAME"))
            {
                name = at.getValue();
            }
            else if (at.getName().equals("SSLCHANNELLSB") && at.getValue().equals("1"))
            {
                // Only the exact value "1" sets the flag. With any other value the attribute falls
                // through to the final branch and is stored in the map instead.
                lsbFlag = true;
            }
            else if (at.getName().equals("SSLCHANNELMSB") && at.getValue().equals("1"))
            {
                msbFlag = true;
            }
            else if (at.getName().equals("SSLCHANNELCOLORMAX"))
            {
                int color = Integer.parseInt(at.getValue());
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                if (red*255 < 230 || green*255 < 230 || blue*255 < 230)
                {
                    fullBright = false;
                }
                attributes.put(at.getName(), at.getValue());
            }
            else
            {
                attributes.put(at.getName(), at.getValue());
            }
        }
        // The address is the index supplied by the caller and is not read from the element.
        address = hType;
        beamIndexes = new ArrayList();
        presets = new ArrayList();
        colorPresets = new ArrayList();
        Element presetsElement = ch.getChild("SSLPRESETS");

        Element beams = ch.getChild("SSLBEAMS");
        if(beams!=null)
        {
            for(Iterator iterator = beams.getChildren().iterator(); iterator.hasNext();)
            {
                Element _beam = (Element)iterator.next();
                // Each beam child must carry a numeric SSLBEAMINDEX, otherwise parseInt throws.
                beamIndexes.add(Integer.parseInt(_beam.getAttributeValue("SSLBEAMINDEX")));
            }

        }
        if(presetsElement!=null)
        {
            final List prList = presetsElement.getChildren();
            for( Iterator prI = prList.iterator(); prI.hasNext();)
            {
                Element pr = (Element) prI.next();
                // Every preset goes into presets in document order. One with a color is also added
                // to colorPresets, so the same object sits in both lists.
                Preset preset = new Preset(pr);
                if(preset.hasColor())
                    colorPresets.add(preset);
                presets.add(preset);
            }
            if(colorPresets!=null)
                Collections.sort(colorPresets);
        }

    }

    public int getAddress()
    {
        return address;
    }

    /**
     * Returns the literal string "null", not a Java null, when no attribute of that name was
     * stored.
     */
    public String getAttribute(String name)
    {
        String id = (String)attributes.get(name);
        if (id == null)
            return "null";
        else
            return id;
    }

    public ArrayList getPresets()
    {
        return presets;
    }

    public ChannelType getType()
    {
        return type;
    }

    /**
     * Lists only the name, address and type; presets and attributes are left out.
     */
    @Override
    public String toString()
    {
        String string = "";
        string += "--- Channel "+name+" ---\n";
        string += "------ Address : "+address+" ------\n";
        string += "------ Type : "+type+" ------\n";
        return string;
    }
}
