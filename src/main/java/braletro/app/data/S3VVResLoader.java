/*
 * Declares an empty public class in this package, with no fields or methods.
 */
package braletro.app.data;

public class S3VVResLoader {
}
