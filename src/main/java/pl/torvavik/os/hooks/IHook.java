package pl.torvavik.os.hooks;

/**
 * A hook Hooks creates by name for one caller and method, runs once and then cleans.
 */
public interface IHook {
    void setCaller(Object caller);

    void setCallingMethod(String method);

    void execute(Object... args);

    void clean();
}
