package br.com.alvonia.gpinpad;

import java.io.IOException;

/**
 * The GED command, which retrieves the EMV data of a given list of tags.
 */
public final class GED extends Command {
  /**
   * Package-visible so GED.Response can compare the response ID with it.
   */
  static final String ID = "GED";
  
  /**
   * List of requested EMV data (GED_TAGLIST).
   * 
   * @see SPE_TAGLIST 
   */
  final SPE_TAGLIST tagList;
  
  
  public static final class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse {
    Response(br.com.alvonia.gpinpad.Response rawResponse) {
      super(rawResponse);
    }
    
    
    /**
     * Gets the tag-length-value encoded data.
     * 
     * @return - The tag-length-value encoded data (null if not found)
     * @see PP_EMVDATA
     */
    public byte[] getEmvData() {
      // Returns the raw bytes instead of the PP_EMVDATA wrapper; tag 32852 is the same one
      // GCX.Response reads.
      PP_EMVDATA emvData = (PP_EMVDATA)this.getFirstParameter(32852);
      return (emvData == null) ? null : emvData.getData();
    }

    
    @Override
    public GED getCommand() {
      return (GED)super.getCommand();
    }
    
    
    @Override
    public String toString() {
      // The payload is listed only for a GED response with status OK.
      if (this.getId().equals(GED.ID) && this.getStatus().equals(Status.OK)) {
        PP_EMVDATA emvData = (PP_EMVDATA)this.getFirstParameter(32852);
        return String.format("%s { PP_EMVDATA: %s }", super.toString(),
            (emvData == null) ? "(UNDEFINED)" : emvData.toString());
      }
      
      return super.toString();
    }
  }
  
  
  /**
   * Creates an instance of the GED command.
   * 
   * @param tagList - The list of requested EMV data
   */
  public GED(byte[] tagList) {
    super(ID, false);
    // Any validation of the tag bytes is left to SPE_TAGLIST.
    this.tagList = new SPE_TAGLIST(tagList);
  }
  
  
  /**
   * Gets the list of requested EMV data.
   *
   * @return The list of requested EMV data
   */
  public byte[] getTagList() {
    return this.tagList.getData();
  }
  
  
  /**
   * Creates an instance of the GED command.
   * 
   * @param hexTagList - The list of requested EMV data, as a hexadecimal-encoded string 
   */
  public GED(String hexTagList) {
    super(ID, false);
    this.tagList = new SPE_TAGLIST(hexTagList);
  }
  
  
  @Override
  protected AbecsBuffer getCLRDATA() {
    // Unlike GCX, CLRDATA is not cached and is rebuilt on every call; this is harmless because the
    // tag list is final.
    return new AbecsBuilder(ID).addParameter(this.tagList).build();
  }
  
  
  @Override
  protected Response readResponse(Connection connection) throws IOException {
    br.com.alvonia.gpinpad.Response rawResponse = super.readResponse(connection);
    // A null raw response is returned as null rather than wrapped.
    return (rawResponse == null) ? null : new Response(rawResponse);
  }
  
  
  @Override
  public Response send(Connection connection) throws IOException {
    return (Response)super.send(connection);
  }
  
  
  @Override
  public String toString() {
    return String.format("%s { SPE_TAGLIST: %s }", super.toString(), this.tagList.toString());
  }
}
