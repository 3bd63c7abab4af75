/*
 * Tests each pooler kind against RecordingHandler, which names objects in creation order and logs
 * each destroy. The assertions pin down order: which object a fetch returns, when an invalid or
 * expired object is destroyed, and in what order close and resize destroy. TimeoutPooler tests
 * depend on sleeps and on a cleaner thread. LimitedPooler and NotifierPooler wrap a
 * DisposablePooler to test refusal past a limit and listener order.
 */
package org.quavivan.poolit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.quavivan.poolit.handlers.BaseHandler;
import org.quavivan.poolit.poolers.DisposablePooler;
import org.quavivan.poolit.poolers.FixedPooler;
import org.quavivan.poolit.poolers.LimitedPooler;
import org.quavivan.poolit.poolers.NotifierPoolListener;
import org.quavivan.poolit.poolers.NotifierPooler;
import org.quavivan.poolit.poolers.TimeoutPooler;

public class PoolersTest {

    /** Creates "obj1", "obj2", ... and records what it destroys; objects in invalid fail verify. */
    static class RecordingHandler extends BaseHandler {
        /**
         * Count of successful creates; it also forms the next object's name.
         */
        int created;
        /**
         * Destroyed objects in the order destroy saw them, so tests can compare exact sequences.
         */
        final List<Object> destroyed = new ArrayList<>();
        final Set<Object> invalid = new HashSet<>();
        /**
         * When set, create throws instead of making an object, to test how the error reaches
         * fetch.
         */
        boolean failCreate;

        public Object create() throws CreateException {
            if (failCreate) {
                throw new CreateException("cannot create");
            }
            // Pre-increment, so the first object is "obj1", not "obj0".
            return "obj" + ++created;
        }

        /**
         * destroy and destroyedCount lock the handler, because a TimeoutPooler cleaner thread may
         * destroy objects while the test thread polls the count.
         */
        public synchronized void destroy(Object object) {
            destroyed.add(object);
        }

        public boolean verify(Object object) {
            return !invalid.contains(object);
        }

        synchronized int destroyedCount() {
            return destroyed.size();
        }
    }

    /**
     * JUnit makes a new test instance for each method, so every test starts with a fresh handler.
     */
    private final RecordingHandler handler = new RecordingHandler();

    @Test
    public void fixedPoolerFillsReusesAndDestroysOverflow() throws Exception {
        FixedPooler pool = new FixedPooler(handler, 2);
        // The pool is filled when it is built, so both objects exist before any fetch.
        assertEquals(2, handler.created);
        assertEquals(2, pool.size());
        Object obj = pool.fetch();
        pool.release(obj);
        assertSame(obj, pool.fetch());
        assertEquals(2, handler.created);
        pool.release(obj);
        // The pool already holds its two objects, so an extra release is destroyed instead of
        // kept.
        pool.release("extra");
        assertEquals(Arrays.asList("extra"), handler.destroyed);
        assertEquals(2, pool.size());
    }

    @Test
    public void fixedPoolerDestroysInvalidObjectAndFetchesAnother() throws Exception {
        FixedPooler pool = new FixedPooler(handler, 2);
        // Trace: the first fetch meets obj2, destroys it and returns obj1. The second fetch finds
        // the pool empty, so it creates obj3.
        handler.invalid.add("obj2");
        assertEquals("obj1", pool.fetch());
        assertEquals(Arrays.asList("obj2"), handler.destroyed);
        assertEquals("obj3", pool.fetch());
    }

    @Test
    public void fixedPoolerResizeDownAndCloseDestroy() throws Exception {
        FixedPooler pool = new FixedPooler(handler, 3);
        // Shrinking from 3 to 1 destroys obj2 and obj3 and keeps obj1, which close destroys later.
        pool.resize(1);
        assertEquals(Arrays.asList("obj2", "obj3"), handler.destroyed);
        assertEquals(1, pool.size());
        assertEquals(1, pool.capacity());
        pool.close();
        assertEquals(Arrays.asList("obj2", "obj3", "obj1"), handler.destroyed);
        assertEquals(0, pool.size());
    }

    @Test
    public void fixedPoolerCreatesThroughNoArgHandler() throws Exception {
        // Passing a Class builds objects with its no-argument constructor, which StringBuilder
        // has.
        FixedPooler pool = new FixedPooler(StringBuilder.class, 1);
        assertTrue(pool.fetch() instanceof StringBuilder);
    }

    @Test
    public void disposablePoolerReusesValidAndDestroysInvalid() throws Exception {
        // Nothing is created up front; the first fetch creates obj1, and after release the same
        // object comes back.
        DisposablePooler pool = new DisposablePooler(handler);
        Object obj = pool.fetch();
        pool.release(obj);
        assertSame(obj, pool.fetch());
        pool.release(obj);
        // Once obj1 is marked invalid while pooled, the next fetch destroys it and creates obj2.
        handler.invalid.add(obj);
        assertEquals("obj2", pool.fetch());
        assertEquals(Arrays.asList(obj), handler.destroyed);
    }

    @Test
    public void disposablePoolerCloseDestroysHeld() throws Exception {
        DisposablePooler pool = new DisposablePooler(handler);
        Object obj = pool.fetch();
        pool.release(obj);
        pool.close();
        assertEquals(Arrays.asList(obj), handler.destroyed);
    }

    @Test
    public void createExceptionReachesCallerAsFetchException() {
        handler.failCreate = true;
        try {
            new DisposablePooler(handler).fetch();
            fail();
        } catch (FetchException e) {
            // The CreateException's message is expected unchanged on the FetchException.
            assertEquals("cannot create", e.getMessage());
        }
    }

    @Test
    public void timeoutPoolerReplacesExpiredObjectOnFetch() throws Exception {
        TimeoutPooler pool = new TimeoutPooler(handler, 1, 100, 60000);
        // Sleeping 500 ms outlasts the 100 passed as the third argument, so obj1 has expired by
        // the time fetch runs.
        Thread.sleep(500);
        assertEquals("obj2", pool.fetch());
        assertEquals(Arrays.asList("obj1"), handler.destroyed);
    }

    @Test
    public void timeoutPoolerCleanupDestroysExpired() throws Exception {
        TimeoutPooler pool = new TimeoutPooler(handler, 1, 100, 60000);
        Thread.sleep(500);
        // "fresh" is released after the sleep, so it is still young when cleanup destroys only
        // obj1.
        pool.release("fresh");
        pool.cleanup();
        assertEquals(Arrays.asList("obj1"), handler.destroyed);
        assertSame("fresh", pool.fetch());
    }

    @Test
    public void timeoutPoolerCleanerThreadDestroysExpired() throws Exception {
        new TimeoutPooler(handler, 2, 100, 50);
        // Polls every 50 ms for up to 200 rounds, about 10 s, until the cleaner has destroyed both
        // objects.
        for (int i = 0; i < 200 && handler.destroyedCount() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, handler.destroyedCount());
    }

    @Test
    public void timeoutPoolerCloseDestroysAllAndStopsCleaner() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        TimeoutPooler pool = new TimeoutPooler(handler, 2, 60000, 60000);
        Set<Thread> cleaners = new HashSet<>(Thread.getAllStackTraces().keySet());
        cleaners.removeAll(before);
        // The cleaner is found as the one new thread at minimum priority; the test expects exactly
        // one.
        cleaners.removeIf(t -> t.getPriority() != Thread.MIN_PRIORITY);
        assertEquals(1, cleaners.size());
        pool.close();
        // close destroys in reverse creation order: obj2 before obj1.
        assertEquals(Arrays.asList("obj2", "obj1"), handler.destroyed);
        Thread cleaner = cleaners.iterator().next();
        // The join is bounded at 5 s, so a cleaner that never stops fails the test instead of
        // hanging it.
        cleaner.join(5000);
        assertFalse(cleaner.isAlive());
    }

    @Test
    public void limitedPoolerRefusesFetchPastMaxUntilRelease() throws Exception {
        LimitedPooler pool = new LimitedPooler(new DisposablePooler(handler), 1);
        Object obj = pool.fetch();
        try {
            pool.fetch();
            fail();
        } catch (FetchException e) {
            // The refused fetch must not create anything; only obj1 exists.
            assertEquals(1, handler.created);
        }
        pool.release(obj);
        assertSame(obj, pool.fetch());
    }

    @Test
    public void notifierPoolerTellsListenersInOrder() throws Exception {
        final Pooler inner = new DisposablePooler(handler);
        final List<String> heard = new ArrayList<>();
        NotifierPooler pool = new NotifierPooler(inner);
        // Each anonymous listener captures its own final name, so the record shows which listener
        // heard which event.
        for (final String name : new String[] {"a", "b"}) {
            pool.addListener(new NotifierPoolListener() {
                public void fetched(Object obj, Pooler from) {
                    assertSame(inner, from);
                    heard.add(name + " fetched " + obj);
                }

                public void released(Object obj, Pooler from) {
                    assertSame(inner, from);
                    heard.add(name + " released " + obj);
                }
            });
        }
        pool.release(pool.fetch());
        // Each event reaches the listeners in the order they were added, and the "from" argument
        // is the wrapped pooler, not the NotifierPooler.
        assertEquals(Arrays.asList("a fetched obj1", "b fetched obj1", "a released obj1", "b released obj1"), heard);
    }
}
