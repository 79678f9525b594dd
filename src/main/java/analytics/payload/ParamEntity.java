/*
 * One name and value pair stored in t_param for an event.
 */
package analytics.payload;

public class ParamEntity {
    public String paramName;
    public String paramValue;
}
