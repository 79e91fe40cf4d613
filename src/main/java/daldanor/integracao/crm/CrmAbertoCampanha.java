/*
 * Serializable bean describing one campaign. It has a name and id, a type id and begin/end dates
 * kept as plain strings, flags for what a sale must supply (campaign, card BIN, client identifier
 * with its type, PIN), whether the product list is filtered, and acquirer routing data. It holds
 * only state with matching getters and setters and does no validation, parsing or defaulting.
 * Unset booleans are false and unset ints are 0.
 */
package daldanor.integracao.crm;

import java.io.Serializable;

public class CrmAbertoCampanha implements Serializable {
    /**
     * Part of the serialized form; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int campaignId;
    private String campaignName;

    /**
     * The getter and setter use this same spelling, so a rename must touch all three.
     */
    private int compaignTypeId;
    /**
     * Dates are kept as raw strings; nothing here parses or compares them.
     */
    private String beginDate;
    private String endDate;

    /**
     * Requirement flags; each defaults to false until set.
     */
    private boolean campaignRequired;
    private boolean cardBinRequired;
    private boolean clientIdentifierRequired;
    private int clientIdentifierTypeId;
    private boolean pinCodeRequired;

    private boolean productListFiltered;
    private boolean acquirerRouteRequired;
    /**
     * Acquirer values default to 0 when never set.
     */
    private int acquirerCode;
    private int acquirerPossiblePaymentType;

    /**
     * An explicit no-argument constructor, so instances can be created empty and filled through
     * the setters.
     */
    public CrmAbertoCampanha() {}

    public int getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public int getCompaignTypeId() {
        return compaignTypeId;
    }

    public void setCompaignTypeId(int compaignTypeId) {
        this.compaignTypeId = compaignTypeId;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public boolean isCampaignRequired() {
        return campaignRequired;
    }

    public void setCampaignRequired(boolean campaignRequired) {
        this.campaignRequired = campaignRequired;
    }

    public boolean isCardBinRequired() {
        return cardBinRequired;
    }

    public void setCardBinRequired(boolean cardBinRequired) {
        this.cardBinRequired = cardBinRequired;
    }

    public boolean isClientIdentifierRequired() {
        return clientIdentifierRequired;
    }

    public void setClientIdentifierRequired(boolean clientIdentifierRequired) {
        this.clientIdentifierRequired = clientIdentifierRequired;
    }

    public int getClientIdentifierTypeId() {
        return clientIdentifierTypeId;
    }

    public void setClientIdentifierTypeId(int clientIdentifierTypeId) {
        this.clientIdentifierTypeId = clientIdentifierTypeId;
    }

    public boolean isPinCodeRequired() {
        return pinCodeRequired;
    }

    public void setPinCodeRequired(boolean pinCodeRequired) {
        this.pinCodeRequired = pinCodeRequired;
    }

    public boolean isProductListFiltered() {
        return productListFiltered;
    }

    public void setProductListFiltered(boolean productListFiltered) {
        this.productListFiltered = productListFiltered;
    }

    public boolean isAcquirerRouteRequired() {
        return acquirerRouteRequired;
    }

    public void setAcquirerRouteRequired(boolean acquirerRouteRequired) {
        this.acquirerRouteRequired = acquirerRouteRequired;
    }

    public int getAcquirerCode() {
        return acquirerCode;
    }

    public void setAcquirerCode(int acquirerCode) {
        this.acquirerCode = acquirerCode;
    }

    public int getAcquirerPossiblePaymentType() {
        return acquirerPossiblePaymentType;
    }

    public void setAcquirerPossiblePaymentType(int acquirerPossiblePaymentType) {
        this.acquirerPossiblePaymentType = acquirerPossiblePaymentType;
    }
}
