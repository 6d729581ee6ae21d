package jaltetor;

import java.io.Serializable;

/**
 * Transfer object for an FAQ area
 */
public class AreaTO implements Serializable
{
}
