package jaltetor.struts.forms;

import jaltetor.AreaTO;
import jaltetor.TopicTO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Form bean for web FAQ management
 */
public final class FAQForm extends FAQAbstractForm implements Serializable
{
    /**
     * FAQ question
     */
    private String question;

    /**
     * FAQ answer
     */
    private String answer;

    /**
     * Internal flag
     */
    private boolean internalFlag = false;

    /**
     * Product version
     */
    private String productVersion;

    /**
     * Associated areas
     */
    private AreaTO[] areas;


    /**
     * Hashmap to hold area assignments.
     * key = area id
     * value = Boolean object where true means the area is associated with the FAQ
     */
    private Map areaFlags = new HashMap();


    /**
     * Associated topics.
     * The first subscript identifies area id.
     * The second subscript identifies the topic.
     */
    private TopicTO[][] topics;


    /**
     * Hashmap to hold topic assignments.
     * key = area id
     * value = Integer that represents the topic id associated with the FAQ
     */
    private Map topicIDs = new HashMap();


    /** 
     * Gets the question.
     * Struts uses reflection to match this up with a
     * bean property in the HTML form.
     *
     * @return                  Question.
     */
    public String getQuestion()
    {
        return question;
    }


    /** 
     * Sets the question.
     * Struts uses reflection to match this up with a
     * bean property in the HTML form.
     *
     * @param question          Question.
     */
    public void setQuestion(String question)
    {
        this.question = question;
    }


    /** 
     * Gets the answer.
     * Struts uses reflection to match this up with a
     * bean property in the HTML form.
     *
     * @return                  Answer.
     */
    public String getAnswer()
    {
        return answer;
    }


    /** 
     * Sets the answer.
     * Struts uses reflection to match this up with a
     * bean property in the HTML form.
     *
     * @param answer            Answer.
     */
    public void setAnswer(String answer)
    {
        this.answer = answer;
    }


    /** 
     * Determines whether this is an internal use only FAQ.
     * Struts uses reflection to match this up with a
     * bean property in the HTML form.
     *
     * @return                  Flag indicating internal use only.
     */
    public boolean isInternalFlag()
    {
        return internalFlag;
    }


    /** 
     * Sets the internal use only flag.
     * Struts uses reflection to match this up with a
     * bean property in the HTML form.
     *
     * @param internalFlag      Internal use only flag.
     */
    public void setInternalFlag(boolean internalFlag)
    {
        this.internalFlag = internalFlag;
    }


    /** 
     * Gets the product version.
     * Struts uses reflection to match this up with a
     * bean property in the HTML form.
     *
     * @return                  Product version.
     */
    public String getProductVersion()
    {
        return productVersion;
    }


    /** 
     * Sets the product version.
     * Struts uses reflection to match this up with a
     * bean property in the HTML form.
     *
     * @param productVersion    Product version.
     */
    public void setProductVersion(String productVersion)
    {
        this.productVersion = productVersion;
    }


    /**
     * Gets the areas.
     * Struts uses reflection to match this up with a
     * bean property in the HTML form.
     *
     * @return                  Areas.
     */
    public AreaTO[] getAreas()
    {
        return areas;
    }


    /** 
     * Sets the areas.
     * Struts uses reflection to match this up with a
     * bean property in the HTML form.
     *
     * @param areas             Areas.
     */
    public void setAreas(AreaTO[] areas)
    {
        this.areas = areas;
    }


    /** 
     * Gets the area flags.
     *
     * @return                  Area flags.
     */
    public Map getAreaFlags()
    {
        // Returns the live map, so changes made through it are seen by getAreaFlag and wiped by
        // reset.
        return areaFlags;
    }


    /** 
     * Sets the area flags.
     *
     * @param areaFlags         Area flags.
     */
    public void setAreaFlags(Map areaFlags)
    {
        // The map is kept as given, not copied, so later setAreaFlag calls and reset write into
        // the caller's map.
        this.areaFlags = areaFlags;
    }


    /**
     * Gets the area flag for a given area id.
     * Use this version of the method to match with the 
     * property in the HTML form.
     *
     * @param areaID            Area id.
     * @return                  Corresponding area flag.
     */
    public Boolean getAreaFlag(int areaID)
    {
        // Keys are always Integer objects built from the int id, so entries put into a map from
        // setAreaFlags under other key types (Long, String) never match here. An area with no
        // entry reads as false, so an area the request did not mention shows as unassociated.
        Boolean flag = (Boolean)this.areaFlags.get(new Integer(areaID));
        if (flag != null)
            return flag;
        else
            return new Boolean(false);
    }


    /**
     * Sets the area flag for a given area id.
     * Use this version of the method to match with the 
     * property in the HTML form.
     *
     * @param areaID            Area id.
     * @param areaFlag          Corresponding area flag.
     */
    public void setAreaFlag(int areaID, Boolean areaFlag)
    {
        // Make sure the flag is not null
        if (areaFlag == null)
            areaFlag = new Boolean(false);

        // Add the flag to the collection
        areaFlags.put(new Integer(areaID), areaFlag);
    }


    /**
     * Gets the assigned topics.
     *
     * @return                  Assigned topics.
     */
    public TopicTO[][] getTopics()
    {
        return topics;
    }


    /**
     * Sets the assigned topics.
     *
     * @param topics            Assigned topics.
     */
    public void setTopics(TopicTO[][] topics)
    {
        this.topics = topics;
    }


    /**
     * Gets the topic ids.
     *
     * @return                  Topic ids.
     */
    public Map getTopicIDs()
    {
        return topicIDs;
    }


    /** 
     * Sets the topic ids.
     *
     * @param topicIDs          Topic ids.
     */
    public void setTopicIDs(Map topicIDs)
    {
        // Stored as given, like setAreaFlags, so setTopicID and reset change the caller's map.
        this.topicIDs = topicIDs;
    }


    /**
     * Gets the topic ids for a given topic area id.
     * Use this version of the method to match with the 
     * property in the HTML form.
     *
     * @param areaID            Topic area id.
     * @return                  Corresponding topic id.
     */
    public Integer getTopicID(int areaID)
    {
        // An area with no entry yields 0, which callers see as no topic chosen for that area. The
        // same Integer key rule as in getAreaFlag applies.
        Integer topicID = (Integer)this.topicIDs.get(new Integer(areaID));
        if (topicID != null)
            return topicID;
        else
            return new Integer(0);
    }


    /**
     * Sets the topic id for a given topic area id.
     * Use this version of the method to match with the 
     * property in the HTML form.
     *
     * @param areaID            Topic area id.
     * @param topicID           Corresponding topic id.
     */
    public void setTopicID(int areaID, Integer topicID)
    {
        // Make sure the topic id is not null
        if (topicID == null)
            topicID = new Integer(0);

        // Add the topic id to the collection
        topicIDs.put(new Integer(areaID), topicID);
    }


    /** 
     * Resets the form.
     *
     * @param mapping           Mapping used to select this instance.
     * @param request           Servlet request we are processing. 
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        // Reset the fields of the base form
        super.reset();

        // Clear our data fields
        question = null;
        answer = null;
        // Browsers send nothing for an unchecked checkbox, so the flag must go back to false here.
        // Otherwise a box the user cleared would keep its previous true value when the form is
        // populated.
        internalFlag = false;
        productVersion = null;
        areas = null;
        // Clearing keeps the same map instance rather than replacing it, so a map handed in
        // through setAreaFlags is emptied too. Struts calls reset before populating, and an
        // unticked area sends no value, so a stale true entry would otherwise survive.
        areaFlags.clear();
        topics = null;
        // Emptied for the same reason, so each area falls back to topic 0 unless the request sets
        // it.
        topicIDs.clear();
    }
}
