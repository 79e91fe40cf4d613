package br.com.alvonia.gpinpad;

import java.io.IOException;

/**
 * The GDU command, which retrieves the KSN of a DUKPT key.
 */
public final class GDU extends Command {
  private static final String ID = "GDU";
  
  
  /**
   * The DUKPT method.
   */
  public enum Method {
    /**
     * DUKPT with DES.
     */
    @Deprecated
    DUKPT_DES(0x02),
    /**
     * DUKPT with TDES.
     */
    DUKPT_TDES(0x03);
    
    /**
     * The numeric code is written as a single digit into CLRDATA.
     */
    final int code;
    
    Method(int code) {
      this.code = code;
    }
    
    @Override
    public String toString() {
      // Prints the constant name, such as DUKPT_TDES, not the numeric code.
      return this.name();
    }
  }

  
  /**
   * The DUKPT method.
   *
   * @see #getMethod()
   */
  private final Method method;
  
  
  /**
   * The key index, from 0 to 99.
   * 
   * @see #getIndex()
   */
  private final int index;
  
  
  /**
   * The GDU response, which contains the DUKPT KSN when the command succeeded.
   */
  public static final class Response extends br.com.alvonia.gpinpad.Response {
    /**
     * DUKPT KSN, hexadecimal-encoded (null if unavailable).
     */
    final String ksn;

    Response(br.com.alvonia.gpinpad.Response rawResponse) {
      super(rawResponse);
      
      // The KSN is parsed only for a GDU response with status OK; any other response leaves ksn
      // null.
      if (this.getId().equals(GDU.ID) && this.getStatus() == Status.OK) {
        AbecsBuffer data = this.getPayloadData();
        // The read position is marked first and restored in finally, so the payload can be read
        // again later even if this parsing throws.
        Buffer.State state = data.mark();
        try {
          int remainingBytes = data.availableRead();
          // 3-digit length followed by the 20-digit KSN
          if (remainingBytes != 20 + 3) {
            // The reported figures include 6 extra, so the expected 23 payload bytes show as 29.
            throw new ProtocolException("Invalid response length: %d (expected: 29)", remainingBytes+6);
          }
          // Skips the 3-digit length that comes before the KSN.
          data.readN(3);
          // The 20 characters are read with readH and turned into a hex digit string.
          this.ksn = Utils.Hex.toHex(data.readH(20));
        }
        finally {
          data.reset(state);
        }
        
      }
      else {
        this.ksn = null;
      }
    }
    
    
    /**
     * Gets the DUKPT KSN.
     *
     * @return - The KSN as an hexadecimal digit string, or null if unavailable
     */
    public String getKSN() {
      return this.ksn;
    }


    @Override
    public GDU getCommand() {
      return (GDU)super.getCommand();
    }


    @Override
    public String toString() {
      if (this.getId().equals(GDU.ID) && this.getStatus() == Status.OK)
        return String.format("%s { GDU_KSN: \"%s\" }", super.toString(), this.ksn);
      else return super.toString();
    }
  }
  
  
  /**
   * Creates an instance of the GDU command.
   * 
   * @param method - The DUKPT method
   * @param index - The key index, from 0 to 99
   * @throws IllegalArgumentException if the method is null
   * @throws IndexOutOfBoundsException if the index is out of range
   */
  @Deprecated
  public GDU(Method method, int index) {
    // Null method and out-of-range index are checked after the base constructor, so an invalid
    // call fails before the object is usable.
    super(ID, false);
    if (method == null) {
      throw new IllegalArgumentException("Method cannot be null");
    }

    if (index < 0 || index > 99) {
      throw new IndexOutOfBoundsException(String.format("Invalid index: %d (min: 0, max: 99)", index));
    }
    
    this.method = method;
    this.index = index;
  }
  
  
  /**
   * Gets the DUKPT method.
   *
   * @return - The DUKPT method.
   */
  public Method getMethod() {
    return this.method;
  }
  
  
  /**
   * Gets the key index.
   *
   * @return The key index
   */
  public int getIndex() {
    return this.index;
  }
  
  
  @Override
  protected AbecsBuffer getCLRDATA() {
    // Total 9 bytes: 3 for the ID, 3 for the length value 3, 1 for the method digit and 2 for the
    // index, for example "GDU" "003" "3" "07" for TDES with key 7.
    return new AbecsBuffer(9)
        .writeA(3, ID)
        .writeN(3, 3)
        .writeN(1, this.method.code)
        .writeN(2, this.index);
  }
  
  
  @Override
  public Response send(Connection connection) throws IOException {
    return (Response)super.send(connection);
  }
  
  
  @Override
  protected Response readResponse(Connection connection) throws IOException {
    // The raw response is wrapped without a null check, unlike GCX and GED.
    return new Response(super.readResponse(connection));
  }
  
  
  @Override
  public String toString() {
    return String.format("%s { GDU_METHOD: %s, GDU_IDX: %d }", super.toString(), this.method, this.index);
  }
}
