package unnamed;

import java.util.Vector;

public final class ActorList {
    public static Vector actors = new Vector(); // All active characters are in this Vector

    ActorList() {}

    public static void add(GameObject actor) {
        actors.addElement(actor);
    }

    public static void clear() {
        // Removing from the end keeps the remaining indices valid.
        for (int i = actors.size() - 1; i >= 0; i--) {
            actors.removeElementAt(i);
        }
    }

    public static void removeAllButHero() {
        // Iterate in reverse to avoid issues with removing elements during iteration
        for (int i = actors.size() - 1; i >= 0; i--) {
            GameObject actor = (GameObject) actors.elementAt(i);
            // Only actors with typeId 0 survive.
            if (actor.typeId != 0) {
                actors.removeElementAt(i);
            }
        }
    }
}
