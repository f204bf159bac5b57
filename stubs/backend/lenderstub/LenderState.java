/*
 * Backend stand-in: the state of the lending service that the app talks to. The real server can't be
 * had, so this small replacement keeps users, SMS codes, loans, bids, instalments and uploads in memory
 * and does the work on them that the app's requests ask for. Written from the app's callers only.
 */
package lenderstub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LenderState {

	/** A registered user. */
	public static class User {
		public String uid;
		public String phone;
		public String password;
		/** Trade password (paypassword); a new account's starts as its login password. */
		public String payPassword;
		public String referrer = "";
		public String realname = "";
		public String cardId = "";
		/** 0 none, 10 submitted, 1 certified. */
		public String realnameStatus = "0";
		public String phoneStatus = "0";
		public String companyStatus = "0";
		public String contactStatus = "0";
		/** Path of the uploaded avatar ("" when none); the app prefixes it with a host. */
		public String avatar = "";
		public double balance;
		public double frozen;
		/** Credit of the phone credit card (0 until granted). */
		public double creditLimit;
		public long regTime = System.currentTimeMillis() / 1000;
	}

	/** A loan: asked for by a borrower, open for bids until fully bid, then repaid by instalments. */
	public static class Loan {
		public int id;
		public String nid;
		public String uid;
		/** qi, ge, che, fang, xin or app. */
		public String kind;
		public String name;
		public double account;
		public double apr;
		public int period;
		public double award;
		public double minTender = 50;
		public String use = "";
		public String guarantee = "";
		public long addTime = System.currentTimeMillis() / 1000;
		public final List<Bid> bids = new ArrayList<Bid>();

		public double bidTotal() {
			double sum = 0;
			for (Bid bid : bids) {
				sum += bid.amount;
			}
			return sum;
		}

		public boolean fullyBid() {
			return bidTotal() >= account - 0.005;
		}
	}

	public static class Bid {
		public String uid;
		public double amount;
		public boolean auto;
		public long time = System.currentTimeMillis() / 1000;
	}

	/** One monthly repayment of a fully bid loan. */
	public static class Instalment {
		public int id;
		public Loan loan;
		public int period;
		public double capital;
		public double interest;
		public long repayTime;
		public boolean repaid;
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
	public final List<Loan> loans = new ArrayList<Loan>();
	public final List<Instalment> instalments = new ArrayList<Instalment>();
	public final Random random = new Random();
	private int nextUid = 1001;
	private int nextLoan = 1;

	public synchronized User userById(String uid) {
		return uid == null ? null : users.get(uid);
	}

	public synchronized User userByPhone(String phone) {
		for (User user : users.values()) {
			if (user.phone.equals(phone)) {
				return user;
			}
		}
		return null;
	}

	public synchronized User addUser(String phone, String password) {
		User user = new User();
		user.uid = String.valueOf(nextUid++);
		user.phone = phone;
		user.password = password;
		user.payPassword = password;
		users.put(user.uid, user);
		return user;
	}

	public synchronized Loan addLoan(User borrower, String kind, String name, double account, double apr, int period) {
		Loan loan = new Loan();
		loan.id = nextLoan++;
		loan.nid = String.format("%08d", 20140000 + loan.id);
		loan.uid = borrower.uid;
		loan.kind = kind;
		loan.name = name;
		loan.account = account;
		loan.apr = apr;
		loan.period = period;
		loans.add(loan);
		return loan;
	}

	/** Users whose loans were fully bid. */
	public synchronized int successfulBorrowers() {
		List<String> borrowers = new ArrayList<String>();
		for (Loan loan : loans) {
			if (loan.fullyBid() && !borrowers.contains(loan.uid)) {
				borrowers.add(loan.uid);
			}
		}
		return borrowers.size();
	}

	/** Interest paid to investors so far. */
	public synchronized double totalIncome() {
		double sum = 0;
		for (Instalment instalment : instalments) {
			if (instalment.repaid) {
				sum += instalment.interest;
			}
		}
		return sum;
	}
}
