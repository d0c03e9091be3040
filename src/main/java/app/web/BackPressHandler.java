package app.web;

import androidx.activity.v_2;
import androidx.fragment.app.G_2;

import com.daldelix.vendedor.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * kind 0 holds a MainActivity and starts enabled; kind 1 holds a G_2 and starts disabled. The
 * callback list tolerates changes during iteration.
 */
public final class BackPressHandler {
    public final CopyOnWriteArrayList callbacks;
    public v_2 callback;
    public boolean enabled;
    public Object owner;
    public int kind;

    public BackPressHandler(G_2 Fragment) {
        this(false);
        kind = 1;
        this.owner = Fragment;
    }
    public BackPressHandler(boolean enabled) {
        this.enabled = enabled;
        this.callbacks = new CopyOnWriteArrayList();
    }
    public BackPressHandler(MainActivity mainActivity) {
        this(true);
        kind = 0;
        this.owner = mainActivity;
    }
}
