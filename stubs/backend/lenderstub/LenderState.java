/*
 * Backend stand-in: the state of the lending service that the app talks to. The real server can't be
 * had, so this small replacement keeps users, SMS codes, loans, bids, instalments and uploads in memory
 * and does the work on them that the app's requests ask for. Written from the app's callers only.
 *
 * Its rules where the app leaves them open: a new account's trade password starts as its login
 * password; registering with a referrer's phone pays 200元 into the balance; a phone is on file once
 * certified (phone_rating); a loan is funded when fully bid (the borrower gets the money, monthly
 * instalments of equal capital follow); the phone credit card is granted once the phone, identity,
 * company and contacts are certified, and its loans are paid out at once less a 10% deposit.
 */
package lenderstub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

public class LenderState {

	/** A registered user. */
	public static class User {
		public String uid;
		public String phone;
		public String password;
		/** Trade password (paypassword); a new account's starts as its login password. */
		public String payPassword;
		public String referrer = "";
		/** The phone on file once certified (phone_rating); "" until then. */
		public String boundPhone = "";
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
		/** Auto-bid settings (null until saved). */
		public AutoBid auto;
		public String liveProvince = "";
		public String liveCity = "";
		public String liveAddress = "";
		public final List<byte[]> idPhotos = new ArrayList<byte[]>();
		public final List<byte[]> morePhotos = new ArrayList<byte[]>();
		/** 单位认证: name, qtel (area code), tel, address. */
		public final Map<String, String> company = new LinkedHashMap<String, String>();
		/** 联系人认证: linkman2..7, phone2..7, relation2, relation3. */
		public final Map<String, String> contacts = new LinkedHashMap<String, String>();
		/** Whether the phone credit card was granted. */
		public boolean cardGranted;
		/** Credit earned by sharing the card. */
		public double shareBonus;
		/** All that came into the balance, and the rewards (bonus, bid awards) among it. */
		public double inflow;
		public double reward;
		/** Withdrawals waiting for the transfer to the bank card. */
		public double cashPending;
		/** 银行卡: bank, province, city, branch, account (card number); empty until bound. */
		public final Map<String, String> bankCard = new LinkedHashMap<String, String>();

		/** Money into the balance. */
		public void credit(double amount) {
			balance = round(balance + amount);
			inflow = round(inflow + amount);
		}
	}

	/** A user's auto-bid settings: which loans it bids on by itself, and how much. */
	public static class AutoBid {
		public int id;
		public boolean on;
		public boolean credit;
		public boolean vouch;
		public boolean app;
		public int monthFirst = 1;
		public int monthLast = 12;
		public int aprFirst = 15;
		public int aprLast = 24;
		public double tenderAccount;
		public double accountMin;
		/** When it was turned on: the queue order of the ranking and of auto bids. */
		public long since;

		boolean takes(Loan loan) {
			boolean kind = "app".equals(loan.kind) ? app : "che".equals(loan.kind) || "fang".equals(loan.kind) ? vouch : credit;
			return on && kind && loan.period >= monthFirst && loan.period <= monthLast && loan.apr >= aprFirst && loan.apr <= aprLast;
		}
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
		public String province = "";
		public String city = "";
		public long addTime = System.currentTimeMillis() / 1000;
		/** Card loans: interest on the whole amount each month, a deposit kept back when paid out. */
		public boolean flat;
		public double deposit;
		/** When it was fully bid (0 while open for bids). */
		public long fullTime;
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

		public double due() {
			return capital + interest;
		}

		/** Whole days past its date. */
		public int lateDays(long now) {
			return now > repayTime ? (int) ((now - repayTime) / 86400) : 0;
		}

		/** 逾期罚息：每天千分之一 */
		public double lateFee(long now) {
			return round(due() * 0.001 * lateDays(now));
		}

		/** What repaying it costs now: the instalment and its late fee. */
		public double owed(long now) {
			return due() + lateFee(now);
		}
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
	public final List<Loan> loans = new ArrayList<Loan>();
	public final List<Instalment> instalments = new ArrayList<Instalment>();
	public final Random random = new Random();
	private int nextUid = 1001;
	private int nextLoan = 1;
	private int nextInstalment = 1;
	private int nextAuto = 1;
	private long clock;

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
		loan.addTime = now();
		loans.add(loan);
		return loan;
	}

	/** Seconds now; never the same twice, so that queue orders are strict. */
	public synchronized long now() {
		clock = Math.max(clock + 1, System.currentTimeMillis() / 1000);
		return clock;
	}

	public synchronized Loan loan(String nid) {
		for (Loan loan : loans) {
			if (loan.nid.equals(nid)) {
				return loan;
			}
		}
		return null;
	}

	/** Places a bid: the money leaves the investor's balance and stays frozen until the loan is fully bid. */
	public synchronized void bid(User investor, Loan loan, double amount, boolean auto) {
		Bid bid = new Bid();
		bid.uid = investor.uid;
		bid.amount = amount;
		bid.auto = auto;
		bid.time = now();
		loan.bids.add(bid);
		investor.balance -= amount;
		investor.frozen += amount;
		if (loan.fullyBid()) {
			fund(loan);
		}
	}

	/**
	 * A fully bid loan: the borrower gets the money, the investors' frozen money is released, and the
	 * monthly instalments are made (equal capital, interest on what is still owed).
	 */
	public synchronized void fund(Loan loan) {
		loan.fullTime = now();
		users.get(loan.uid).credit(loan.account - loan.deposit);
		for (Bid bid : loan.bids) {
			User investor = users.get(bid.uid);
			investor.frozen -= bid.amount;
			// 投资奖励：满标时按投标金额发放
			double award = round(bid.amount * loan.award / 100);
			if (award > 0) {
				investor.credit(award);
				investor.reward += award;
			}
		}
		double capital = round(loan.account / loan.period);
		double owed = loan.account;
		Calendar due = Calendar.getInstance();
		due.setTimeInMillis(loan.fullTime * 1000);
		for (int i = 1; i <= loan.period; i++) {
			Instalment instalment = new Instalment();
			instalment.id = nextInstalment++;
			instalment.loan = loan;
			instalment.period = i;
			instalment.capital = i == loan.period ? round(owed) : capital;
			instalment.interest = round((loan.flat ? loan.account : owed) * loan.apr / 1200);
			due.add(Calendar.MONTH, 1);
			instalment.repayTime = due.getTimeInMillis() / 1000;
			owed -= instalment.capital;
			instalments.add(instalment);
		}
	}

	/** Repays an instalment from the borrower's balance and pays the investors their shares; null when done, else why not. */
	public synchronized String repay(Instalment instalment) {
		User borrower = users.get(instalment.loan.uid);
		if (instalment.repaid) {
			return "该期已还款";
		}
		double due = instalment.owed(System.currentTimeMillis() / 1000);
		if (borrower.balance < due - 0.005) {
			return "账户余额不足，本期应还" + String.format("%.2f", due) + "元，可用余额" + String.format("%.2f", borrower.balance) + "元";
		}
		borrower.balance = round(borrower.balance - due);
		for (Bid bid : instalment.loan.bids) {
			User investor = users.get(bid.uid);
			investor.credit(instalment.due() * bid.amount / instalment.loan.account);
		}
		instalment.repaid = true;
		return null;
	}

	/** Auto bids on a new loan, by the users whose settings take it, in the order they turned auto-bid on. */
	public synchronized void autoBid(Loan loan) {
		for (User user : autoQueue(auto -> auto.takes(loan))) {
			double left = loan.account - loan.bidTotal();
			if (user.uid.equals(loan.uid) || left < 0.005) {
				continue;
			}
			double amount = Math.min(Math.min(user.auto.tenderAccount, left), user.balance - user.auto.accountMin);
			if (amount >= Math.min(loan.minTender, left)) {
				bid(user, loan, round(amount), true);
			}
		}
	}

	/** Saves a user's auto-bid settings; turning it on puts the user at the end of the queue. */
	public synchronized void saveAuto(User user, AutoBid settings) {
		settings.id = user.auto != null ? user.auto.id : nextAuto++;
		settings.since = user.auto != null && user.auto.on ? user.auto.since : now();
		user.auto = settings;
	}

	/** The users whose auto-bid is on and whose settings pass the test, in the order they turned it on. */
	private List<User> autoQueue(Predicate<AutoBid> takes) {
		List<User> queue = new ArrayList<User>();
		for (User user : users.values()) {
			if (user.auto != null && user.auto.on && takes.test(user.auto)) {
				queue.add(user);
			}
		}
		queue.sort((a, b) -> Long.compare(a.auto.since, b.auto.since));
		return queue;
	}

	/** The user's place in the auto-bid queue of the users whose settings take such a loan; 0 when not queued. */
	public synchronized int queuePlace(User user, Predicate<AutoBid> takes) {
		return autoQueue(takes).indexOf(user) + 1;
	}

	public static double round(double amount) {
		return Math.round(amount * 100) / 100.0;
	}

	/** Users whose loans were fully bid. */
	public synchronized int successfulBorrowers() {
		List<String> borrowers = new ArrayList<String>();
		for (Loan loan : loans) {
			if (loan.fullTime > 0 && !borrowers.contains(loan.uid)) {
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
