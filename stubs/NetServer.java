/*
 * Stand-in for the network game's server (a game's server that cannot be had here): a TCP server
 * on this machine speaking GameClient's text protocol. A command is "{q}" followed by fields
 * joined by "{d}"; every answer and push goes out as "{q}" and the message. It keeps users, rooms,
 * join requests and computer players in memory and passes moves between the phones of a room.
 *
 * Start: java -cp target/classes NetServer [port]   (port 12000 by default, as in /translate)
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NetServer {

	/** A player, or a computer player (no socket). */
	public static class User {
		public int id;
		public String nickname;
		public String password;
		public int rating;
		public String avatar = "0";
		OutputStream out;
		Room room;

		String fields() {
			return id + ";" + nickname + ";" + rating + ";" + avatar;
		}
	}

	public static class Room {
		public int id;
		public String name;
		public String difficulty;
		public boolean started;
		public final List<User> members = new ArrayList<User>();
		final List<User> requests = new ArrayList<User>();
	}

	public static final Map<String, User> users = new HashMap<String, User>();

	public static final Map<Integer, Room> rooms = new HashMap<Integer, Room>();

	static final String[] questions = { "Столица Италии:РИМ", "Хвойное дерево:СОСНА", "Морское животное с восемью ногами:ОСЬМИНОГ",
			"Птица, что не летает:ПИНГВИН", "Быстрый хищник из семейства кошачьих:ГЕПАРД" };

	private static int lastId = 0;

	private static final Random random = new Random();

	private static ServerSocket server;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 12000);
		System.out.println("network game server on port " + server.getLocalPort());
	}

	public static void start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
		new Thread() {
			public void run() {
				try {
					while (true) {
						final Socket socket = server.accept();
						new Thread() {
							public void run() {
								serve(socket);
							}
						}.start();
					}
				} catch (IOException e) {
					// stopped
				}
			}
		}.start();
	}

	public static void stop() throws IOException {
		server.close();
	}

	static void serve(Socket socket) {
		User user = null;
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			StringBuilder pending = new StringBuilder();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				pending.append(new String(buffer, 0, n, "UTF-8"));
				String[] commands = pending.toString().split("\\{q\\}", -1);
				pending.setLength(0);
				pending.append(commands[commands.length - 1]);
				for (int i = 0; i < commands.length - 1; i++)
					if (commands[i].length() > 0)
						user = command(user, out, commands[i]);
				// a command is complete when the next one starts or nothing more is on its way
				if (in.available() == 0 && pending.length() > 0) {
					user = command(user, out, pending.toString());
					pending.setLength(0);
				}
				if (user != null && user.out == null)
					break;
			}
		} catch (IOException e) {
			// the phone dropped
		}
		try {
			synchronized (NetServer.class) {
				if (user != null && user.room != null)
					leave(user, "dc");
			}
			socket.close();
		} catch (IOException e) {
		}
	}

	static synchronized User command(User user, OutputStream out, String command) throws IOException {
		String[] f = command.split("\\{d\\}", -1);
		String c = f[0];
		if (c.equals("r") || c.equals("l")) {
			Map<String, String> p = pairs(f[1]);
			User u = users.get(p.get("nickname"));
			if (c.equals("r") && u != null)
				send(out, "r{d}aex");
			else if (c.equals("l") && u == null)
				send(out, "l{d}nf");
			else if (c.equals("l") && !u.password.equals(p.get("password")))
				send(out, "l{d}e");
			else {
				if (u == null) {
					u = new User();
					u.id = ++lastId;
					u.nickname = p.get("nickname");
					u.password = p.get("password");
					users.put(u.nickname, u);
				}
				u.avatar = p.get("avatar_id");
				u.out = out;
				send(out, c + "{d}" + u.id + "{d}" + u.nickname + "{d}" + u.rating + "{d}" + u.avatar);
				return u;
			}
			return user;
		}
		if (user == null)
			return null;
		Room room = user.room;
		if (c.equals("grs") && f[1].equals("players")) {
			Room r = rooms.get(Integer.valueOf(f[2].substring(3)));
			StringBuilder s = new StringBuilder("grs{d}");
			for (int i = 0; i < r.members.size(); i++)
				s.append(i > 0 ? "," : "").append(r.members.get(i).id);
			send(out, s.toString());
		} else if (c.equals("grs")) {
			StringBuilder s = new StringBuilder("grs");
			for (Room r : rooms.values())
				if (!r.started && r.members.size() < 3)
					s.append("{d}").append(r.id).append(';').append(r.name).append(';').append(r.members.size()).append(';')
							.append(r.difficulty);
			send(out, s.length() > 3 ? s.toString() : "grs{d}nf");
		} else if (c.equals("cr")) {
			Map<String, String> p = pairs(f[1]);
			Room r = new Room();
			r.id = ++lastId;
			r.name = p.get("name");
			r.difficulty = p.get("difficulty");
			r.members.add(user);
			user.room = r;
			rooms.put(Integer.valueOf(r.id), r);
			send(out, "cr{d}" + r.id);
		} else if (c.equals("j")) {
			Room r = rooms.get(Integer.valueOf(f[1]));
			if (r == null)
				send(out, "j{d}nf");
			else if (r.started || r.members.size() >= 3)
				send(out, "j{d}d{d}te");
			else {
				r.requests.add(user);
				send(out, "j{d}w");
				send(r.members.get(0).out, "a{d}j{d}" + user.id + ";" + user.nickname + ";" + user.rating);
			}
		} else if ((c.equals("alw") || c.equals("d")) && room != null) {
			User joiner = request(room, Integer.parseInt(f[2]));
			if (joiner != null && c.equals("d"))
				send(joiner.out, "j{d}d");
			else if (joiner != null) {
				broadcast(room, null, "a{d}alw{d}j{d}" + joiner.fields());
				room.members.add(joiner);
				joiner.room = room;
				send(joiner.out, "j{d}alw");
			}
		} else if (c.equals("c")) {
			Room r = rooms.get(Integer.valueOf(f[2]));
			if (r != null && r.requests.remove(user))
				send(r.members.get(0).out, "a{d}c{d}j{d}" + user.id);
			send(out, "c{d}ok");
		} else if (c.equals("gps")) {
			Room r = rooms.get(Integer.valueOf(f[2].substring(8)));
			StringBuilder s = new StringBuilder("gps");
			for (User u : r.members)
				s.append("{d}").append(u.fields());
			send(out, s.toString());
		} else if (c.equals("cb") && room != null) {
			Map<String, String> p = pairs(f[1]);
			User bot = new User();
			bot.id = ++lastId;
			bot.nickname = p.get("nickname");
			bot.avatar = p.get("avatar_id");
			bot.room = room;
			broadcast(room, null, "a{d}alw{d}j{d}" + bot.fields());
			room.members.add(bot);
			send(out, "cb{d}" + bot.id);
		} else if (c.equals("dld")) {
			send(out, "dld{d}" + questions[random.nextInt(questions.length)]);
		} else if (c.equals("gs") && room != null) {
			room.started = true;
			broadcast(room, null, "gs{d}" + user.id + "{d}" + f[1]);
		} else if (c.equals("t") && room != null) {
			send(out, "t{d}alw");
			broadcast(room, user, "a{d}t{d}" + user.id + "{d}" + f[1]);
		} else if (c.equals("nt")) {
			send(out, "nt{d}alw");
		} else if (c.equals("q") && room != null) {
			send(out, "q{d}ok");
			leave(user, "q");
		} else if (c.equals("dc")) {
			if (room != null)
				leave(user, "dc");
			user.out = null;
		}
		return user;
	}

	/**
	 * Takes the player out of the room and tells the others; a host leaving hands the room on.
	 */
	static void leave(User user, String how) throws IOException {
		Room room = user.room;
		boolean host = room.members.get(0) == user;
		room.members.remove(user);
		user.room = null;
		User next = null;
		for (User u : room.members)
			if (next == null && u.out != null)
				next = u;
		if (next == null)
			rooms.remove(Integer.valueOf(room.id));
		else
			broadcast(room, null, "a{d}" + how + "{d}" + user.id + ";" + user.nickname
					+ (how.equals("q") && host ? "{d}h{d}" + next.id : ""));
	}

	static User request(Room room, int playerId) {
		for (User u : room.requests)
			if (u.id == playerId) {
				room.requests.remove(u);
				return u;
			}
		return null;
	}

	static void broadcast(Room room, User except, String message) throws IOException {
		for (User u : room.members)
			if (u != except && u.out != null)
				send(u.out, message);
	}

	static void send(OutputStream out, String message) throws IOException {
		if (out == null)
			return;
		try {
			out.write(("{q}" + message).getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			// the phone has gone; it is taken out when its connection ends
		}
	}

	static Map<String, String> pairs(String s) {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : s.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return p;
	}
}
