// Part of the backend stand-in (stubs/server): answers one route; returns a Resp or any object (sent as JSON).
package backend;

@FunctionalInterface
public interface Handler {
    Object handle(Req req) throws Exception;
}
