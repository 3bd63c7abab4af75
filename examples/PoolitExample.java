/*
 * Runs a LimitedPooler over a FixedPooler of two StringBuilders. The fixed pool creates both
 * buffers when it is built. The limit refuses a third outstanding fetch with FetchException, and a
 * released buffer is handed out again. Handler output traces creation and destruction.
 */
import org.quavivan.poolit.CreateException;
import org.quavivan.poolit.FetchException;
import org.quavivan.poolit.Pooler;
import org.quavivan.poolit.handlers.BaseHandler;
import org.quavivan.poolit.poolers.FixedPooler;
import org.quavivan.poolit.poolers.LimitedPooler;

/**
 * Pools StringBuilders in a FixedPooler of two, limited to two fetched at once, and prints each step.
 */
public class PoolitExample {
    public static void main(String[] args) throws CreateException, FetchException {
        BaseHandler handler = new BaseHandler() {
            // Numbers the buffers, so the output shows buffer-1 and buffer-2 and that no third one
            // is made.
            private int count;

            public Object create() {
                StringBuilder obj = new StringBuilder("buffer-" + ++count);
                System.out.println("created " + obj);
                return obj;
            }

            public void destroy(Object obj) {
                System.out.println("destroyed " + obj);
            }
        };
        // The FixedPooler creates both buffers here, before any fetch, so "created" prints twice.
        Pooler pool = new LimitedPooler(new FixedPooler(handler, 2), 2);
        Object first = pool.fetch();
        Object second = pool.fetch();
        System.out.println("fetched " + first + " and " + second);
        try {
            pool.fetch();
        } catch (FetchException e) {
            System.out.println("third fetch refused: " + e.getMessage());
        }
        pool.release(first);
        System.out.println("released " + first + ", fetched " + pool.fetch() + " again");
        // first is released again because it was fetched once more above. Both are returned before
        // close, which destroys them through the handler.
        pool.release(first);
        pool.release(second);
        pool.close();
        System.out.println("closed");
    }
}
