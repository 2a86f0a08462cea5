// Part of the backend stand-in (stubs/server): one area's routes, found by name (backend.routes.<Area>Routes) at start.
package backend;

public interface Routes {
    void register(Router r);
}
