package app.core;

import com.lanterex.mobile.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

public final class AppSettings
{
    public static final class InstanceHolder {
        public static final AppSettings INSTANCE = new AppSettings();
    }

    public final Properties properties;
    public String filePath;

    public AppSettings()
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
                properties.load(AppSettings.class.getResourceAsStream(filePath));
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

    public static AppSettings getInstance()
    {
        return AppSettings.InstanceHolder.INSTANCE;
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
