/*
 * Holds the member's linkings as read from the server's answer: each Edge wraps one Node with the
 * linking's id and its provider name, and LorreRel keeps a list of these edges to look up links by
 * provider.
 */
package io.lorrerel.common;

/**
 * The member's linkings as the server answers them: one edge per linked provider.
 */
public class LinkingsQuery {

    public static class Edge {
        private final Node node;

        public Edge(Node node) {
            this.node = node;
        }

        public Node node() {
            return node;
        }
    }

    public static class Node {
        private final String id;
        private final String provider;

        public Node(String id, String provider) {
            this.id = id;
            this.provider = provider;
        }

        public String id() {
            return id;
        }

        public String provider() {
            return provider;
        }
    }
}
