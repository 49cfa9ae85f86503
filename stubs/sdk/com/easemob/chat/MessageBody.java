/* Stand-in for the com.easemob chat SDK (a chat server): the body of a message. */
package com.easemob.chat;

public abstract class MessageBody {
}
