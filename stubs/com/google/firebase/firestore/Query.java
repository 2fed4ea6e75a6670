// Stand-in for Firebase Firestore, an in-memory document database: filters, order and limits over a collection.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;

/**
 * No whereLessThan, whereIn or whereArrayContains here, unlike Firestore's Query.
 */
public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    /** The collection's path, or null for a collection group. */
    final String path;
    private final String groupId;
    private List<Filter> filters = new ArrayList<>();
    private List<Order> orders = new ArrayList<>();
    private long limit = -1;
    private DocumentSnapshot after;

    Query(FirebaseFirestore db, String path, String groupId) {
        this.db = db;
        this.path = path;
        this.groupId = groupId;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, value, false, c -> c == 0);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(field, value, true, c -> c > 0);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, value, true, c -> c >= 0);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, value, true, c -> c <= 0);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orders.add(new Order(field, direction == Direction.DESCENDING));
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        // Zero gives no results and a negative value means no limit, while Firestore throws
        // IllegalArgumentException for a limit that is not positive.
        query.limit = limit;
        return query;
    }

    /** Results that come after this document in the query's order. */
    public Query startAfter(DocumentSnapshot document) {
        Query query = copy();
        query.after = document;
        return query;
    }

    public Task<QuerySnapshot> get() {
        FirebaseFirestoreException refused = refusal();
        if (refused != null) {
            return Tasks.forException(refused);
        }
        // The task is already complete on return, while Firestore's completes later, so calling
        // getResult at once would throw there.
        List<QueryDocumentSnapshot> documents = run();
        return Tasks.forResult(new QuerySnapshot(documents,
                DocumentChange.between(Collections.<QueryDocumentSnapshot>emptyList(), documents)));
    }

    /** Calls back with the results now and again after each write that changes them. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Watch watch = new Watch(listener);
        synchronized (db) {
            db.watches.add(watch);
            watch.refresh();
        }
        return watch;
    }

    private Query where(String field, Object value, boolean range, IntPredicate test) {
        Query query = copy();
        query.filters.add(new Filter(field, Values.store(value), range, test));
        return query;
    }

    private FirebaseFirestoreException refusal() {
        return FirebaseFirestore.refusal(path != null ? path : groupId);
    }

    private Query copy() {
        Query query = new Query(db, path, groupId);
        query.filters = new ArrayList<>(filters);
        query.orders = new ArrayList<>(orders);
        query.limit = limit;
        query.after = after;
        return query;
    }

    private boolean inScope(String documentPath) {
        String parent = documentPath.substring(0, documentPath.lastIndexOf('/'));
        return path != null ? parent.equals(path) : parent.equals(groupId) || parent.endsWith("/" + groupId);
    }

    /**
     * As Firestore orders: by the orderBy fields (or else by the first range filter's field), then by
     * document path in the direction of the last of them. A document without an order field is left out.
     */
    private List<QueryDocumentSnapshot> run() {
        List<Order> order = new ArrayList<>(orders);
        for (Filter filter : filters) {
            if (order.isEmpty() && filter.range) {
                order.add(new Order(filter.field, false));
            }
        }
        List<QueryDocumentSnapshot> results = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, Map<String, Object>> document : db.documents.entrySet()) {
                if (inScope(document.getKey()) && matches(document.getValue(), order)) {
                    results.add(new QueryDocumentSnapshot(document.getKey(), document.getValue()));
                }
            }
        }
        Comparator<DocumentSnapshot> comparator = (a, b) -> {
            for (Order o : order) {
                int c = Values.compare(a.data.get(o.field), b.data.get(o.field));
                if (c != 0) {
                    return o.descending ? -c : c;
                }
            }
            int c = Values.compare(Arrays.asList(a.path.split("/")), Arrays.asList(b.path.split("/")));
            return !order.isEmpty() && order.get(order.size() - 1).descending ? -c : c;
        };
        results.sort(comparator);
        if (after != null) {
            results.removeIf(document -> comparator.compare(document, after) <= 0);
        }
        if (limit >= 0 && results.size() > limit) {
            results = new ArrayList<>(results.subList(0, (int) limit));
        }
        return results;
    }

    private boolean matches(Map<String, Object> fields, List<Order> order) {
        for (Filter filter : filters) {
            Object value = fields.get(filter.field);
            if (!fields.containsKey(filter.field) || Values.rank(value) != Values.rank(filter.value)
                    || !filter.test.test(Values.compare(value, filter.value))) {
                return false;
            }
        }
        for (Order o : order) {
            if (!fields.containsKey(o.field)) {
                return false;
            }
        }
        return true;
    }

    private static class Filter {
        final String field;
        final Object value;
        final boolean range;
        /** Whether the document's value compared with the filter's value fits. */
        final IntPredicate test;

        Filter(String field, Object value, boolean range, IntPredicate test) {
            this.field = field;
            this.value = value;
            this.range = range;
            this.test = test;
        }
    }

    private static class Order {
        final String field;
        final boolean descending;

        Order(String field, boolean descending) {
            this.field = field;
            this.descending = descending;
        }
    }

    /** A snapshot listener: keeps its last results to tell what each write changed. */
    class Watch implements ListenerRegistration {
        private final EventListener<QuerySnapshot> listener;
        private List<QueryDocumentSnapshot> last;
        private volatile boolean removed;

        Watch(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        /**
         * Runs the query again (the database is locked) and posts the results to the main looper if they changed;
         * a refused query posts its error and ends the listener.
         */
        void refresh() {
            final FirebaseFirestoreException error = refusal();
            if (error != null) {
                db.watches.remove(this);
                new Handler(Looper.getMainLooper()).post(() -> listener.onEvent(null, error));
                return;
            }
            List<QueryDocumentSnapshot> now = run();
            List<DocumentChange> changes = DocumentChange.between(
                    last == null ? Collections.<QueryDocumentSnapshot>emptyList() : last, now);
            if (last != null && changes.isEmpty()) {
                return;
            }
            last = now;
            final QuerySnapshot snapshot = new QuerySnapshot(now, changes);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!removed) {
                    listener.onEvent(snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (db) {
                db.watches.remove(this);
            }
        }
    }
}
