/*
 * Stand-in for the TV game's quiz server (a game's server that cannot be had here): a small HTTP
 * server on this machine answering vopros.php, top.php, stat.php and balance.php in the forms
 * GameSession parses. It keeps users, balances, results and used attempts in memory and picks
 * questions from its own list.
 *
 * Start: java -cp target/classes QuizServer [port]   (port 8081 by default, as in /translate)
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class QuizServer implements HttpHandler {

	/** A player of the TV game. */
	public static class User {
		public int id;
		public int balance = startBalance;
		public int wins;
		public int games;
		public int attemptsUsed;
		public String lastRank = "";
		public String word = "";
	}

	public static int startBalance = 5;

	public static final Map<Integer, User> users = new HashMap<Integer, User>();

	// number, attempts, price
	static final String[][] packages = { { "1121", "10", "30" }, { "1131", "25", "60" } };

	static final String[] questions = { "Столица России:МОСКВА", "Спутник Земли:ЛУНА", "Зимняя обувь из войлока:ВАЛЕНКИ",
			"Цветок с шипами:РОЗА", "Лесной хищник с рыжим хвостом:ЛИСА", "Река в Санкт-Петербурге:НЕВА" };

	static final String[] superQuestions = { "Самое глубокое озеро:БАЙКАЛ", "Русский композитор, автор Лебединого озера:ЧАЙКОВСКИЙ",
			"Пушистый зверёк с полосами на спине:БУРУНДУК" };

	private static final Random random = new Random();

	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("quiz server on port " + server.getAddress().getPort());
	}

	public static synchronized void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/game/", new QuizServer());
		server.start();
	}

	public static synchronized void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		String answer;
		synchronized (users) {
			answer = answer(path.substring(path.lastIndexOf('/') + 1), query);
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static String answer(String page, Map<String, String> query) {
		User user = users.get(Integer.valueOf(parseInt(query.get("userID"))));
		if (page.equals("vopros.php")) {
			// an unknown player gets a new id with the starting balance
			if (user == null) {
				user = new User();
				user.id = 100 + users.size();
				users.put(Integer.valueOf(user.id), user);
			}
			String[] list = query.containsKey("super") ? superQuestions : questions;
			String[] q = list[random.nextInt(list.length)].split(":");
			user.word = q[1];
			return user.id + ";" + q[0] + ";" + q[1] + ";";
		}
		if (user == null)
			return "";
		if (page.equals("top.php")) {
			User best = user;
			for (User u : users.values())
				if (u.wins > best.wins)
					best = u;
			return user.wins + ";1. " + best.id + " - " + best.wins;
		}
		if (page.equals("stat.php")) {
			user.games++;
			user.wins += parseInt(query.get("win"));
			user.lastRank = query.get("rank");
			user.attemptsUsed += parseInt(query.get("popitok"));
			return "1";
		}
		if (page.equals("balance.php")) {
			if (query.containsKey("popitok")) {
				int attempts = parseInt(query.get("popitok"));
				if (query.containsKey("add"))
					user.balance += attempts;
				else if (attempts <= user.balance)
					user.balance -= attempts;
				else
					return "0";
				return "1";
			}
			StringBuilder s = new StringBuilder().append(user.balance).append(';').append(packages.length);
			for (String[] p : packages)
				s.append(';').append(p[0]).append(';').append(p[1]).append(';').append(p[2]);
			return s.toString();
		}
		return "";
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
