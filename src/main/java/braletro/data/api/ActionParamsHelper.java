/*
 * Empty public class in the data API package; it declares no fields or methods.
 */
package braletro.data.api;

public class ActionParamsHelper {



}
