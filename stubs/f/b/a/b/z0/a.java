// Stand-in for the push/engagement SDK: the callback that receives a notification click payload.
package f.b.a.b.z0;

import java.util.HashMap;

public interface a {
    void a(HashMap<String, Object> payload);
}
