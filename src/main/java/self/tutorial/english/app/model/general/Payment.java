/*
 * Payment is a purchase record received as JSON. Date, product and status travel only in JSON,
 * while type, trial period and period also have database columns that default to 0. Inserting a
 * Payment writes no row directly: insert hands the object to ContentService.restorePayment.
 */
package self.tutorial.english.app.model.general;

import com.j256.ormlite.field.DatabaseField;

import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.app.model.EHModel;
import self.tutorial.english.app.model.transaction.Transaction;
import self.tutorial.english.app.service.ContentService;

public class Payment extends EHModel{
	/**
	 * These fields have no DatabaseField, so ORMLite stores neither the date, the product nor the
	 * status.
	 */
	@JsonProperty("dt")
	private long date;
	
	@JsonProperty("pr")
	private String product;
	
	@JsonProperty("st")
	private String status;
	
	@DatabaseField(columnName = "pt", defaultValue = "0")
    @JsonProperty("pt")
    protected int paymentType;
	@DatabaseField(columnName = "tlp", defaultValue = "0")
    @JsonProperty("tlp")
    protected int paymentTrialPeriod;
	@DatabaseField(columnName = "pd", defaultValue = "0")
    @JsonProperty("pd")
    protected int paymentPeriod;
	
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public String getProduct() {
		return product;
	}
	public void setProduct(String product) {
		this.product = product;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}	
	
	/**
	 * Replaces the normal insert: the transaction is unused, and true is returned once
	 * restorePayment returns.
	 */
	@Override
	public boolean insert(Transaction transaction) {
	    ContentService.get().restorePayment(this);
	    
		return true;
	}
	public int getPaymentType() {
        return paymentType;
    }
    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }
    public int getPaymentTrialPeriod() {
        return paymentTrialPeriod;
    }
    public void setPaymentTrialPeriod(int paymentTrialPeriod) {
        this.paymentTrialPeriod = paymentTrialPeriod;
    }
    public int getPaymentPeriod() {
        return paymentPeriod;
    }
    public void setPaymentPeriod(int paymentPeriod) {
        this.paymentPeriod = paymentPeriod;
    }
}
