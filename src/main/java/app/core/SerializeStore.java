package app.core;

import com.lanterex.mobile.MyApplication;

import java.io.File;

public final class SerializeStore
{
    public static SerializeStore instance = null;
    public final String directory = MyApplication.downloadDir + "/Barpos/Serialize";
    public static synchronized SerializeStore getInstance(){
        if (instance == null) {
            instance = new SerializeStore();
        }
        return instance;
    }

    public SerializeStore()
    {
        if (!new File(directory).isDirectory())
            new File(directory).mkdir();
    }
}
