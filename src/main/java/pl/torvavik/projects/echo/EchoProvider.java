/*
 * Returns the fixed string "echo" on every call and holds no state.
 */
package pl.torvavik.projects.echo;

public class EchoProvider {
    public String echoTest() {
        return "echo";
    }
}
