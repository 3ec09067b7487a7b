package app.tools;

public abstract class BaseConfig {

    public boolean enabled;
    public boolean autoStart = true;

    /**
     * Static, unlike the other fields, so one value is shared across every subclass and instance.
     */
    public static String appName;

    public String tag;
    public String title;
    public String description;
    public String hint;
    public int priority;

    public String iconUrl;
    public String color;
    public String label;
    public boolean closable;
    public boolean dismissable;
    public boolean locked;
    public boolean hidden;

    public String summary;
    public String footer;

}
