package app.core;

import com.lanterex.mobile.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

public final class Settings2
{
    public static final class InstanceHolder {
        public static final Settings2 INSTANCE = new Settings2();
    }

    public final Properties properties;
    public String filePath;

    public Settings2()
    {
        this.properties = new Properties();

        InputStream input = null;

        this.filePath = MyApplication.downloadDir + "/Barpos/" + "barpos.properties";
        try
        {
            File file = new File(filePath);
            input = new FileInputStream(file);
        }
        catch (Exception e)
        {
        }
        try
        {
            if (input == null) {
                properties.load(Settings2.class.getResourceAsStream(filePath));
            } else {
                properties.load(input);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (input != null) {
                try { input.close(); } catch (Exception e) { }
            }
        }
    }

    public static Settings2 getInstance()
    {
        return Settings2.InstanceHolder.INSTANCE;
    }

    public String getValue(String key)
    {
        String value = properties.getProperty(key);
        return value;
    }

    public void saveValue(String key, String value)
    {
        properties.setProperty(key, value);

        try (FileOutputStream output = new FileOutputStream(filePath))
        {
            properties.store(output, "Favorite Things");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
