package jaltetor.struts.forms;

import org.apache.struts.action.ActionForm;

/**
 * Base of the FAQ form beans
 */
public abstract class FAQAbstractForm extends ActionForm
{
    /** 
     * Resets the fields of the base form.
     * The base form holds no fields of its own, so there is nothing to clear.
     */
    public void reset()
    {
    }
}
