/*
 * Append-only doubly linked list. addLast links a new node after tail and points it back to the
 * old tail.
 */
package com.norvavel.sxyx.util;

/**
 * Minimal doubly linked list (history of chosen suppliers).
 */
public class DoublyLinkedListImpl<T> {
    private Node<T> head;
    private Node<T> tail;

    public static class Node<T> {
        public T element;
        public Node<T> prev;
        public Node<T> next;

        Node(T element, Node<T> prev, Node<T> next) {
            this.element = element;
            this.prev = prev;
            this.next = next;
        }
    }

    public void addLast(T element) {
        Node<T> node = new Node<>(element, tail, null);
        // In an empty list the new node becomes both head and tail.
        if (tail == null) {
            head = node;
        } else {
            tail.next = node;
        }
        tail = node;
    }
}
