/*
 * Body of the compose request; executeCompose fills both fields before Gson serializes it.
 */
package app.upload.prepare.chunk;

public class ComposeRequest {
  public String bucket;
  public String objectKey;
}
