/*
 * Builds the app's localised command and device lists from two XML assets with a pull parser. Each
 * file holds one section per language, and only elements inside the section whose tag equals the
 * requested language name are read. Boolean flags record which element the parser is inside, so
 * the next TEXT event reaches the right field. loadCommands keeps only commands whose
 * supported_device list names the given model, while loadDevices keeps every device in the
 * section. Parse and asset errors are caught, and whatever was collected so far is returned.
 */
package com.quavomex.android.isocketmanagersms.xmlparser;

import android.content.Context;
import android.widget.Toast;

import com.quavomex.android.isocketsmartplugs.COMMAND;
import com.quavomex.android.isocketsmartplugs.CommandList;
import com.quavomex.android.isocketsmartplugs.Device;
import com.quavomex.android.isocketsmartplugs.HelperApp;
import com.quavomex.android.isocketsmartplugs.PARAM;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HelperXMLParser {

    private static final String ATTR_SUPPORTED_DEVICE = "supported_device";
    private static final String ATTR_COMMAND_ID = "id";
    private static final String ATTR_SMS = "sms";
    private static final String ATTR_SHORT_TEXT = "short_text";
    private static final String ATTR_DESC = "desc";
    private static final String ATTR_INPUT_TYPE = "input_type";
    private static final String ATTR_CHAR_COUNT = "char_count";
    private static final String TAG_VAL = "val";
    private static final String TAG_MAXVAL = "maxVal";
    private static final String TAG_MINVAL = "minVal";
    private static final String TAG_PARAM = "param";
    private static final String ATTR_NAME = "name";
    private static final String TAG_ABOUT = "about";
    private static final String TAG_COMMAND = "command";
    private static final String TAG_DEVICE_NAME = "device_name";
    private static final String TAG_DEVICE_TAG = "device_tag";
    private static final String TAG_DEVICE = "device";
    
    private static final String DEVICE_XML = "devices.xml";
    private static final String COMMAND_XML = "command4.xml";

    /**
     * Tag names of the language sections. The tag_language_enum argument is compared to element
     * names exactly and case-sensitively, so it must match a section tag in the asset for anything
     * to be read.
     */
    public static final String[] TAG_LANGUAGES  = {
        "english", 
        "suomi", 
        "russian", 
        "deutsch", 
        "spanish", 
        "french", 
        "italian", 
        "romanian", 
        "polish", 
        "icelandic", 
        "norwegian",
        "portugalian",
        "nl",
        "fa"
};
    
    public static CommandList loadCommands(Context context,String tag_language_enum,String supported_model)
    {
        CommandList commandList = new CommandList();
        ArrayList<COMMAND> tmp_commands = new ArrayList<COMMAND>();
        
        // Starts as a throwaway command, so a param seen before any command has an object to
        // attach to; that object never enters the result.
        COMMAND nowCommand = new COMMAND();
        PARAM nowParam = null;
        
        boolean isLang = false;
        boolean isAbout = false;
        boolean isMinVal = false;
        boolean isMaxVal = false;
        boolean isVal = false;
        
        String about = null;
        
        try (InputStream input = context.getAssets().open(COMMAND_XML)) {
            
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            
            factory.setValidating(false);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(input, null);
            
            int eventType = xpp.getEventType();
            
            while(eventType != XmlPullParser.END_DOCUMENT)
                {
                if(eventType == XmlPullParser.START_DOCUMENT){
                    
                }else if( eventType == XmlPullParser.START_TAG){
                    
                    // An element with the language name, at any depth, opens the section;
                    // everything outside it is skipped.
                    if(xpp.getName().compareTo(tag_language_enum) == 0){
                        isLang = true;
                    }else if(isLang == true && xpp.getName().compareTo(TAG_COMMAND) == 0){
                        // A command is built from its attributes alone. Its params and vals arrive
                        // as later child events and attach to nowCommand until the next command
                        // replaces it.
                        nowCommand = new COMMAND();
                        
                        nowCommand.setId( getAttributeValue(ATTR_COMMAND_ID,xpp));
                        nowCommand.sms_text = getAttributeValue(ATTR_SMS,xpp);
                        nowCommand.short_text = getAttributeValue(ATTR_SHORT_TEXT,xpp);
                        nowCommand.desc = getAttributeValue(ATTR_DESC,xpp);
                        String input_type = getAttributeValue(ATTR_INPUT_TYPE,xpp);
                        if(input_type == null)
                            input_type = HelperApp.InputType.int_type;
                        
                        nowCommand.input_type =  input_type;
                        
                        // A missing char_count is stored as -1. A present one must parse as an
                        // int, otherwise NumberFormatException leaves the method uncaught.
                        String str_char_count = getAttributeValue(ATTR_CHAR_COUNT,xpp);
                        if(str_char_count != null)
                            nowCommand.char_count = Integer.parseInt(str_char_count);
                        else
                            nowCommand.char_count = -1;
                        
                        // For supported_device="706,707L" the list is ["706", "707L"]. A model of
                        // "707L" keeps the command and "707" drops it; spaces after commas stay
                        // part of a code.
                        nowCommand.supported_devices = getAttributeValue(ATTR_SUPPORTED_DEVICE, xpp).split(",");
                        
                        // Dropped commands are still filled in by later param events but are not
                        // returned.
                        if(isSupported(nowCommand.supported_devices, supported_model))
                            tmp_commands.add(nowCommand);
                        
                    }else if(isLang == true && xpp.getName().compareTo(TAG_ABOUT) == 0){
                        isAbout = true;
                    }else if(isLang == true && xpp.getName().compareTo(TAG_PARAM) == 0){
                        if(nowCommand.params == null)
                            nowCommand.params = new ArrayList<PARAM>();
                        
                        // The param is added to its command only at the param end tag, after its
                        // minVal, maxVal and val children have been read.
                        nowParam = new PARAM();
                        nowParam.name = getAttributeValue(ATTR_NAME, xpp);
                        
                    }else if(isLang == true && xpp.getName().compareTo(TAG_MINVAL) == 0){
                        isMinVal = true;
                    }else if(isLang == true && xpp.getName().compareTo(TAG_MAXVAL) == 0){
                        isMaxVal = true;
                    }else if(isLang == true && xpp.getName().compareTo(TAG_VAL) == 0){
                        // A val element outside any param leaves nowParam null and throws here.
                        if(nowParam.val == null)
                            nowParam.val = new ArrayList<String>();
                            isVal = true;
                    }
                    
                }else if(eventType == XmlPullParser.END_TAG) {
                    // Leaving the language section stops further reading. A later element with the
                    // same name would open it again.
                    if(isLang ==true && xpp.getName().compareTo(tag_language_enum) == 0){
                        isLang = false;
                    }else if(isLang ==true && xpp.getName().compareTo(TAG_MINVAL) == 0){
                        isMinVal = false;
                    }else if(isLang ==true && xpp.getName().compareTo(TAG_MAXVAL) == 0){
                        isMaxVal = false;
                    }else if(isLang == true && xpp.getName().compareTo(TAG_ABOUT) == 0){
                        isAbout = false;
                    }else if(isLang == true && xpp.getName().compareTo(TAG_VAL) == 0){
                        isVal = false;
                    }else if(isLang == true && xpp.getName().compareTo(TAG_ABOUT) == 0){
                        isAbout = false;
                    }else if(isLang == true && xpp.getName().compareTo(TAG_PARAM) == 0){
                        // Adds to whichever command is current, so a param must sit inside its
                        // command element.
                        nowCommand.params.add(nowParam);
                    }
                    
                }else if(eventType == XmlPullParser.TEXT) {
                    // Each flag is set by its start tag and cleared by its end tag, so whitespace
                    // text between elements falls through every branch. minVal and maxVal text
                    // must parse as an integer.
                    if(isMinVal == true && isLang == true)
                        nowParam.minVal = Integer.parseInt(xpp.getText().trim());
                    else if(isMaxVal == true && isLang == true)
                        nowParam.maxVal = Integer.parseInt(xpp.getText().trim());
                    else if(isVal == true && isLang == true)
                        nowParam.val.add(xpp.getText().trim());
                    else if(isAbout == true && isLang == true)
                        about = xpp.getText().trim();
                }
                 eventType = xpp.next();
            }
             
        } catch (XmlPullParserException e) {
            // On a parse or asset error the user sees a toast, and the commands gathered so far
            // are still returned.
            Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }catch(IOException e){
            Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        
        // When the section has several about elements, the last one's text is kept. With none,
        // CommandList keeps its own default.
        if(about != null)
            commandList.about = about;
        
        commandList.commands = tmp_commands;
        
        
        return commandList;
    
    }
    
    /**
     * Scans every attribute by exact name and returns the last match, or null when the attribute
     * is absent.
     */
    private static String getAttributeValue(String _name, XmlPullParser parser) {
        String _v = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).compareTo(_name) == 0) {
                _v = parser.getAttributeValue(i);
            }
        }
        return _v;
    }
    
    /**
     * Exact, case-sensitive comparison of deviceName against each code; an empty list returns
     * false.
     */
    private static boolean isSupported(String[] list, String deviceName){
        for (int i = 0; i < list.length; i++) {
            if (deviceName.compareTo(list[i]) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads devices.xml the same way as loadCommands, but with no model filter and no toast on
     * error.
     */
    public static ArrayList<Device> loadDevices(Context context,String tag_language_enum) {
	
        ArrayList<Device> devices = new ArrayList<Device>();
        
        
        try (InputStream input = context.getAssets().open(DEVICE_XML)) {
            
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            
            factory.setValidating(false);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(input, null);
            
            int eventType = xpp.getEventType();
            Device nowDevice = null;
            boolean isLang =false;
            boolean isDeviceName = false;
            boolean isDeviceTag = false;
            
            while(eventType != XmlPullParser.END_DOCUMENT)
                {
                if(eventType == XmlPullParser.START_TAG)
                {
                    if(xpp.getName().compareTo(tag_language_enum) == 0){
                        isLang = true;
                    }else if(isLang == true && xpp.getName().compareTo(TAG_DEVICE) == 0){
                        // The device is listed as soon as its tag opens, so a device with no name
                        // or tag text still appears, without those fields set by this parser.
                        nowDevice = new Device();
                        devices.add(nowDevice);
                    }else if(isLang == true && xpp.getName().compareTo(TAG_DEVICE_NAME) == 0){
                        // The name and tag flags exclude each other: starting one clears the
                        // other.
                        isDeviceName = true;
                        isDeviceTag = false;
                    }else if(isLang == true && xpp.getName().compareTo(TAG_DEVICE_TAG) == 0){
                        isDeviceName = false;
                        isDeviceTag = true;
                    }
                    
                }else if(eventType == XmlPullParser.END_TAG) {
                    if(isLang ==true && xpp.getName().compareTo(tag_language_enum) == 0){
                        isLang = false;
                    }else if(isLang == true && xpp.getName().compareTo(TAG_DEVICE_NAME) == 0){
                        isDeviceName = false;
                    }else if(isLang == true && xpp.getName().compareTo(TAG_DEVICE_TAG) == 0){
                        isDeviceTag = false;
                    }
                }else if(eventType == XmlPullParser.TEXT) {
                    // Name text goes to setDeviceName and device_tag text to setDeviceCode.
                    // HelperDatabase.getISocketDevices matches the type column against
                    // getDeviceCode.
                    if(isLang == true && isDeviceName == true)
                        nowDevice.setDeviceName(xpp.getText().trim());
                    else if(isLang == true && isDeviceTag == true)
                        nowDevice.setDeviceCode(xpp.getText().trim());
                }
                 eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }
        // Returns the devices read before any error, or an empty list if the asset could not be
        // opened.
        return devices;
    
    }
    
}
