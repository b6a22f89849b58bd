// Stand-in for the RongIM chat SDK's message content base type.
package io.rong.imlib.model;

public abstract class MessageContent {
}
