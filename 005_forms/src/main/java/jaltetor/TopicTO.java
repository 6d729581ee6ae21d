package jaltetor;

import java.io.Serializable;

/**
 * Transfer object for an FAQ topic
 */
public class TopicTO implements Serializable
{
}
